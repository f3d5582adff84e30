/*
 * RecyclerView adapter for the products on offer, with single selection. The selection is kept in
 * two places: the checked flag on each ProductVO, which drives the row style, and the
 * selectedProduct field, which callers read. A row tap clears every flag, checks the tapped
 * product and redraws all rows, so at most one row shows as checked. Each row shows the product's
 * price and one line per feature.
 */
package com.quaneren.phonelocation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneren.phonelocation.net.net.Linq;
import com.quaneren.phonelocation.net.net.common.vo.ProductFeatureVO;
import com.quaneren.phonelocation.net.net.common.vo.ProductVO;
import com.yxxinglin.xzid414301.R;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ProductVO> products;

    /**
     * A tap sets this together with the checked flags. setSelectedProduct changes only this field.
     */
    private ProductVO selectedProduct;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Mutates the ProductVO objects in the caller's list, so the flags outlive this adapter.
     */
    private void clearSelection() {
        if (products != null) {
            for (ProductVO vo : products) {
                vo.setChecked(false);
            }
        }
    }

    /**
     * One line per feature, joined with newlines. A product with two features shows two lines.
     */
    private String describeFeatures(ProductVO productVO) {
        return Linq.of(productVO.getProductFeatures())
                .map(f -> describeFeature(f))
                .join("\n");
    }

    /**
     * Example: amount limit only gives amountDesc + "次". Amount and time limits together give both
     * parts with no separator. Neither limit gives the permanent-membership text.
     */
    private static String describeFeature(ProductFeatureVO featureVO) {
        StringBuilder sb = new StringBuilder();
        if (featureVO.isLimitAmount()) {
            sb.append(featureVO.getAmountDesc() + "次");
        }
        if (featureVO.isLimitExpireTime()) {
            sb.append(featureVO.getExpireLength() + featureVO.getExpireUnit().getDesc());
        }
        if (!featureVO.isLimitAmount() && !featureVO.isLimitExpireTime()) {
            sb.append("永久会员");
        }
        return sb.toString();
    }

    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    /**
     * Does not touch the checked flags or redraw, so the highlighted row may differ from this
     * value until the next tap.
     */
    public ProductAdapter setSelectedProduct(ProductVO productVO) {
        this.selectedProduct = productVO;
        return this;
    }

    public ProductAdapter setProducts(List<ProductVO> products) {
        this.products = products;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        ProductVO productVO = products.get(position);

        viewHolder.itemRootView.setBackgroundResource(productVO.isChecked() ? R.drawable.item_pay_selected : R.drawable.item_pay_default);
        viewHolder.moneyView.setTextColor(productVO.isChecked() ? Color.parseColor("#F9E220") : context.getResources().getColor(R.color.colorTheme));
        viewHolder.unitView.setTextColor(productVO.isChecked() ? Color.parseColor("#F9E220") : context.getResources().getColor(R.color.colorTheme));

        String description = describeFeatures(productVO);

        viewHolder.timeView.setText(description);
        // Trailing zeros are dropped before display, so a price of 9.90 shows as 9.9.
        viewHolder.moneyView.setText(String.valueOf(productVO.getPrice().stripTrailingZeros()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_commodity, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemRootView;
        private TextView timeView;
        private TextView moneyView;
        private TextView unitView;

        public ViewHolder(View view) {
            super(view);
            itemRootView = (View) view.findViewById(R.id.itemRoot);
            timeView = (TextView) view.findViewById(R.id.tvTime);
            moneyView = (TextView) view.findViewById(R.id.tvMoney);
            unitView = (TextView) view.findViewById(R.id.tvUnit);

            // Attaches the holder as the click handler only when the inflated item has none
            // already.
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // A negative position means the row is not currently bound to an item, for example
            // during removal, so the tap is ignored.
            if (getAdapterPosition() < 0) {
                return;
            }
            clearSelection();
            selectedProduct = products.get(getAdapterPosition());
            selectedProduct.setChecked(true);
            // A full redraw is needed because the previously checked row can be anywhere in the
            // list.
            notifyDataSetChanged();
        }
    }
}
