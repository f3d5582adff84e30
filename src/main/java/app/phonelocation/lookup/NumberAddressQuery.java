package app.phonelocation.lookup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaneren.phonelocation.MyApplication;
import com.quaneren.phonelocation.bean.NumberAddressBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Looks up a mobile number's home region in the local SQLite database {@code files/phone.db}.
 * Takes the number's first 7 digits, finds the match in table {@code phones} and the region's
 * name in table {@code regions}.
 */
public class NumberAddressQuery {

    /**
     * Returns the number's address from the local database.
     * Any other number gets an empty bean.
     */
    public static NumberAddressBean queryNumberAddress(String number, String packageName) {
        // For any number that isn't an 11-digit mobile number, this bean is returned with nothing
        // set.
        NumberAddressBean bean = new NumberAddressBean();
        // The first lookup copies the bundled assets/files/phone.db under the app's files dir.
        String dbPath = String.format("/data/data/%s/files/phone.db", packageName);
        copyDatabaseIfMissing(dbPath);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);

        // Accepts only 11 digits starting with 13, 14, 15, 17 or 18. For example, 13800138000 is
        // accepted and looked up by its prefix 1380013.
        if (number.matches("^1[34578]\\d{9}$")) {
            String code = number.substring(0, 7);
            Cursor cursor = db.rawQuery("select * from phones where number=?", new String[]{code});
            if (cursor.moveToNext()) {
                // Column 2 holds the carrier type code and column 3 the region id. Codes outside
                // 1–6 leave the type unset.
                int phoneType = cursor.getInt(2);
                String regionId = cursor.getString(3);
                switch (phoneType) {
                    case 1:
                        bean.setType("移动"); // China Mobile
                        break;
                    case 2:
                        bean.setType("联通"); // China Unicom
                        break;
                    case 3:
                        bean.setType("电信"); // China Telecom
                        break;
                    case 4:
                        bean.setType("电信虚拟运营商"); // virtual operator on China Telecom
                        break;
                    case 5:
                        bean.setType("联通虚拟运营商"); // virtual operator on China Unicom
                        break;
                    case 6:
                        bean.setType("移动虚拟运营商"); // virtual operator on China Mobile
                        break;
                }
                // The first cursor is closed before its variable is reused for the region query.
                // Only the second cursor is closed below.
                cursor.close();
                cursor = db.rawQuery("select * from regions where id=?", new String[]{regionId});
                if (cursor.moveToNext()) {
                    // The regions columns are read by index: 1 is the province, 2 the city, 4 the
                    // area.
                    String city = cursor.getString(2);
                    String province = cursor.getString(1);
                    String area = cursor.getString(4);
                    bean.setCity(city);
                    bean.setProvince(province);
                    bean.setArea(area);
                }
            }
            cursor.close();
        }
        // The database is opened and closed on every call, with no caching between lookups.
        db.close();
        return bean;
    }

    /**
     * Copies assets/files/phone.db to dbPath once, when no database is there yet.
     */
    private static void copyDatabaseIfMissing(String dbPath) {
        File dbFile = new File(dbPath);
        if (dbFile.exists()) {
            return;
        }
        dbFile.getParentFile().mkdirs();
        try (InputStream in = MyApplication.getInstance().getAssets().open("files/phone.db");
             OutputStream out = new FileOutputStream(dbFile)) {
            out.write(HttpFetcher.readAll(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
