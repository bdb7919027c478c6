/*
 * Serializable cake record with image, description, category and detail text, plus its
 * weight-and-price options in detailData.
 */
package com.zalrevel.bean;

import java.io.Serializable;
import java.util.List;

public class Cake implements Serializable {
    public String id;
    public String imageUrl;
    public String desc;
    public String detailId;
    public String imageName;
    public String descImage;
    public String categoryId;
    public String categoryName;
    public String detailName;
    public String detailDesc;
    public String imageType;
    public String descUrl;
    public List<CakeWeightItem> detailData;

}
