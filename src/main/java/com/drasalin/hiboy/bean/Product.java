/*
 * Extends the device bean with a TextView, a product id and an icon id. Both constructors fill the
 * inherited productName and imageRecourseId through its setters.
 */
package com.drasalin.hiboy.bean;

import android.widget.TextView;

import java.io.Serializable;

import lombok.Data;

@Data
public class Product extends HiboyDeviceBean implements  Serializable{
    TextView textView;
    int  productId;
    int iconId;
    /**
     * iconId is unboxed into an int, so passing a null iconId throws NullPointerException.
     */
    public Product(int productId, TextView textView, String productName, Integer imageRecourseId, Integer iconId){
        super();
        this.productId= productId;
        this.textView = textView;
        this.iconId= iconId;
        this.setProductName(productName);
        this.setImageRecourseId(imageRecourseId);

    }
    /**
     * productId and iconId stay at 0.
     */
    public Product(TextView textView, String productName, Integer imageRecourseId){
        super();
        this.textView = textView;
        this.setProductName(productName);
        this.setImageRecourseId(imageRecourseId);
    }
}
