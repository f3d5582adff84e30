/*
 * Nests help-contact categories four levels deep: SafeHelpModel holds a SafehelpBean, whose list
 * holds CategoryListBean items, each wrapping one CategoryBean. A CategoryBean has a name, a
 * hasMore flag and a list of ListBean name and phone entries, the type both adapters bind. Every
 * level implements Parcelable with a static CREATOR that rebuilds it through a protected Parcel
 * constructor. CategoryBean writes its name and flag, and ListBean its name and phone; each reads
 * them back in the same order, so both sides must change together.
 */
package com.quaneren.phonelocation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeHelpModel implements Parcelable {

    private SafehelpBean safehelp;

    /**
     * The only constructor, and protected, so code outside this package or a subclass gets an
     * instance through CREATOR.
     */
    protected SafeHelpModel(Parcel in) {
    }

    public SafehelpBean getSafehelp() {
        return safehelp;
    }

    public void setSafehelp(SafehelpBean safehelp) {
        this.safehelp = safehelp;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


    /**
     * Android finds this public static field by the name CREATOR when unparcelling; without it,
     * reading the type fails.
     */
    public static final Creator<SafeHelpModel> CREATOR = new Creator<SafeHelpModel>() {
        @Override
        public SafeHelpModel createFromParcel(Parcel in) {
            return new SafeHelpModel(in);
        }

        @Override
        public SafeHelpModel[] newArray(int size) {
            // Returns an array of nulls of the given size for the caller to fill.
            return new SafeHelpModel[size];
        }
    };

    public static class SafehelpBean implements Parcelable {
        /**
         * Null until setCategoryList is called; nothing here supplies an empty default.
         */
        private List<CategoryListBean> categoryList;

        protected SafehelpBean(Parcel in) {
        }

        public List<CategoryListBean> getCategoryList() {
            return categoryList;
        }

        public void setCategoryList(List<CategoryListBean> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<SafehelpBean> CREATOR = new Creator<SafehelpBean>() {
            @Override
            public SafehelpBean createFromParcel(Parcel in) {
                return new SafehelpBean(in);
            }

            @Override
            public SafehelpBean[] newArray(int size) {
                return new SafehelpBean[size];
            }
        };

        public static class CategoryListBean implements Parcelable {
            /**
             * Each wrapper holds exactly one category, one level of indirection above
             * CategoryBean.
             */
            private CategoryBean category;

            protected CategoryListBean(Parcel in) {
            }

            public CategoryBean getCategory() {
                return category;
            }

            public void setCategory(CategoryBean category) {
                this.category = category;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            public static final Creator<CategoryListBean> CREATOR = new Creator<CategoryListBean>() {
                @Override
                public CategoryListBean createFromParcel(Parcel in) {
                    return new CategoryListBean(in);
                }

                @Override
                public CategoryListBean[] newArray(int size) {
                    return new CategoryListBean[size];
                }
            };

            public static class CategoryBean implements Parcelable {
                private String categoryName;
                private List<ListBean> list;
                private boolean hasMore;

                /**
                 * Reads the name first and then one byte, the order writeToParcel uses. A written
                 * 1 reads as true and 0 as false, and any other non-zero byte also reads as true.
                 */
                protected CategoryBean(Parcel in) {
                    categoryName = in.readString();
                    hasMore = in.readByte() != 0;
                }

                public String getCategoryName() {
                    return categoryName;
                }

                public List<ListBean> getList() {
                    return list;
                }

                public boolean isHasMore() {
                    return hasMore;
                }

                public void setCategoryName(String categoryName) {
                    this.categoryName = categoryName;
                }

                /**
                 * Unlike the other setters in this class, it returns this so it can be chained.
                 */
                public CategoryBean setHasMore(boolean hasMore) {
                    this.hasMore = hasMore;
                    return this;
                }

                public void setList(List<ListBean> list) {
                    this.list = list;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(categoryName);
                    // Stores the flag as one byte, 1 or 0, which the constructor turns back into a
                    // boolean.
                    dest.writeByte((byte) (hasMore ? 1 : 0));
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
                    @Override
                    public CategoryBean createFromParcel(Parcel in) {
                        return new CategoryBean(in);
                    }

                    @Override
                    public CategoryBean[] newArray(int size) {
                        return new CategoryBean[size];
                    }
                };

                /**
                 * One contact entry: a name and a phone number string.
                 */
                public static class ListBean implements Parcelable {
                    private String name;
                    private String phone;

                    /**
                     * Reads name then phone, matching writeToParcel. Swapping either pair of lines
                     * would put each value in the other field.
                     */
                    protected ListBean(Parcel in) {
                        name = in.readString();
                        phone = in.readString();
                    }

                    public String getName() {
                        return name;
                    }

                    public String getPhone() {
                        return phone;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public void setPhone(String phone) {
                        this.phone = phone;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        // Parcel.writeString accepts null and readString returns it as null, so an
                        // entry with a missing name or phone keeps that null through a round trip.
                        dest.writeString(name);
                        dest.writeString(phone);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * Android uses this to rebuild entries, for example when a list of them is
                     * read back from a Parcel.
                     */
                    public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                        @Override
                        public ListBean createFromParcel(Parcel in) {
                            return new ListBean(in);
                        }

                        @Override
                        public ListBean[] newArray(int size) {
                            return new ListBean[size];
                        }
                    };


                }
            }


        }
    }
}
