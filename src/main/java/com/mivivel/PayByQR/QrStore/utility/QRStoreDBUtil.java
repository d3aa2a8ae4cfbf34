/*
 * Keeps QR store carts in a local SQLite table with one row per merchant and goods item. Every
 * public method builds a new helper, opens the database, queries or writes it, and closes it
 * again, so no connection outlives a call. getAllMerchantCarts reuses getCartsByMerchant for each
 * merchant. All reads turn a row into GoodsData through goods(), which depends on the column order
 * of COLUMNS.
 */
package com.mivivel.PayByQR.QrStore.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivivel.PayByQR.QrStore.model.CartData;
import com.mivivel.PayByQR.QrStore.model.GoodsData;

import java.util.ArrayList;

/** The QR store carts, kept on the device: one row per goods item in a merchant's cart. */
public class QRStoreDBUtil extends SQLiteOpenHelper {

    /**
     * This order fixes the cursor indexes read in goods() and getCartsByMerchant: 0 is
     * merchant_code and 9 is qty, so reordering it shifts every field.
     */
    private static final String COLUMNS = "merchant_code, merchant_name, merchant_image, goods_id, goods_name, description, image_url, price, discount_amount, qty";

    private QRStoreDBUtil(Context context) {
        // The application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), "dimo_qrstore.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows each goods item only once per merchant, so the quantity
        // lives in qty rather than in duplicate rows.
        db.execSQL("CREATE TABLE cart (merchant_code TEXT, merchant_name TEXT, merchant_image TEXT, goods_id TEXT, goods_name TEXT,"
                + " description TEXT, image_url TEXT, price REAL, discount_amount REAL, qty INTEGER, PRIMARY KEY (merchant_code, goods_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every merchant with a cart, with its goods when withGoods. */
    public static ArrayList<CartData> getAllMerchantCarts(Context context, boolean withGoods) {
        ArrayList<CartData> carts = new ArrayList<>();
        // The resources close in reverse order: the cursor first, then the database.
        try (SQLiteDatabase db = new QRStoreDBUtil(context).getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT DISTINCT merchant_code FROM cart ORDER BY merchant_name", null)) {
            while (cursor.moveToNext()) {
                // Runs a second query for each merchant; an empty table gives an empty list.
                CartData cart = getCartsByMerchant(context, cursor.getString(0));
                if (!withGoods) {
                    // The cart is still built in full, so totalAmount and the merchant name are
                    // kept even when the goods list is emptied.
                    cart.carts.clear();
                }
                carts.add(cart);
            }
        }
        return carts;
    }

    /** The merchant's cart, its total being the sum of qty * (price - discount). */
    public static CartData getCartsByMerchant(Context context, String merchantCode) {
        CartData cart = new CartData();
        cart.merchantCode = merchantCode;
        try (SQLiteDatabase db = new QRStoreDBUtil(context).getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM cart WHERE merchant_code = ? ORDER BY goods_name", new String[]{merchantCode})) {
            while (cursor.moveToNext()) {
                // Every row of the merchant carries the name and image, so the values from the
                // last row stand.
                cart.merchantName = cursor.getString(1);
                cart.merchantImage = cursor.getString(2);
                GoodsData goods = goods(cursor);
                cart.carts.add(goods);
                // The per-piece price is cut to an int before it is multiplied: price 15000.5,
                // discount 2500 and qty 3 give 3 * 12500 = 37500.
                cart.totalAmount += goods.qtyInCart * (int) (goods.price - goods.discountAmount);
            }
        }
        return cart;
    }

    /** The goods item in the merchant's cart, or null. */
    public static GoodsData getGoodsFromCart(Context context, String goodsId, String merchantCode) {
        try (SQLiteDatabase db = new QRStoreDBUtil(context).getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM cart WHERE merchant_code = ? AND goods_id = ?", new String[]{merchantCode, goodsId})) {
            // The primary key allows at most one matching row.
            return cursor.moveToFirst() ? goods(cursor) : null;
        }
    }

    /** Sets how many of the goods item are in the cart; 0 takes it out. */
    public static void setQuantity(Context context, String goodsId, String merchantCode, int qty) {
        try (SQLiteDatabase db = new QRStoreDBUtil(context).getWritableDatabase()) {
            // A quantity of 0 or less deletes the row instead of storing the quantity; updating an
            // item that is not in the cart changes nothing.
            if (qty > 0) {
                db.execSQL("UPDATE cart SET qty = ? WHERE merchant_code = ? AND goods_id = ?", new Object[]{qty, merchantCode, goodsId});
            } else {
                db.execSQL("DELETE FROM cart WHERE merchant_code = ? AND goods_id = ?", new Object[]{merchantCode, goodsId});
            }
        }
    }

    private static GoodsData goods(Cursor cursor) {
        GoodsData goods = new GoodsData();
        goods.merchantCode = cursor.getString(0);
        goods.goodsID = cursor.getString(3);
        goods.goodsName = cursor.getString(4);
        goods.description = cursor.getString(5);
        goods.image_url = cursor.getString(6);
        goods.price = cursor.getFloat(7);
        goods.discountAmount = cursor.getFloat(8);
        goods.qtyInCart = cursor.getInt(9);
        return goods;
    }
}
