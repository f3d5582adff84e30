/*
 * Moves an order from PENDING to PAID under the server's lock, then merges each feature of the
 * ordered product into the user's feature map. An amount or expiry limit is kept only when both
 * the old grant and the new one have it, amounts add up, and expiry extends from the later of now
 * and the current expiry.
 */
package backend;

import java.util.Calendar;

/**
 * Test code alone: the backend stand-in never pays an order, so a test marks one paid here, which
 * grants the bought product's features to its user as a paid order does on the real server.
 */
public class TestPayments {

    public static boolean markOrderPaid(BackendServer server, String orderNo) {
        synchronized (server) {
            BackendServer.Order order = server.orders.get(orderNo);
            // Unknown orders and orders already paid return false, so repeated calls never grant
            // features twice.
            if (order == null || !"PENDING".equals(order.payStatus)) {
                return false;
            }
            order.payStatus = "PAID";
            BackendServer.User user = server.users.get(order.userName);
            if (user != null) {
                // A missing user or product still leaves the order marked paid.
                grantFeatures(user, server.findProduct(order.productId));
            }
            return true;
        }
    }

    private static void grantFeatures(BackendServer.User user, BackendServer.Product product) {
        if (product == null) {
            return;
        }
        for (BackendServer.ProductFeature feature : product.productFeatures) {
            BackendServer.UserFeature granted = user.features.get(feature.featureCode);
            if (granted == null) {
                granted = new BackendServer.UserFeature(feature.featureCode, feature.featureName);
                granted.limitAmount = feature.limitAmount;
                granted.limitExpireTime = feature.limitExpireTime;
                user.features.put(feature.featureCode, granted);
            } else {
                // Once either grant is unlimited the feature stays unlimited, because true &&
                // false is false.
                granted.limitAmount = granted.limitAmount && feature.limitAmount;
                granted.limitExpireTime = granted.limitExpireTime && feature.limitExpireTime;
            }
            if (feature.limitAmount) {
                granted.amount += feature.amount;
            }
            if (feature.limitExpireTime) {
                Calendar calendar = Calendar.getInstance();
                // Time still left is kept: with 10 days remaining and a 30-day feature, expiry
                // becomes 40 days from now, while an expired grant restarts from now.
                calendar.setTimeInMillis(Math.max(System.currentTimeMillis(), granted.expireTime));
                // Any unit other than DAY or MONTH is treated as years.
                calendar.add("DAY".equals(feature.expireUnit) ? Calendar.DAY_OF_MONTH
                        : "MONTH".equals(feature.expireUnit) ? Calendar.MONTH : Calendar.YEAR, feature.expireLength);
                granted.expireTime = calendar.getTimeInMillis();
            }
        }
    }
}
