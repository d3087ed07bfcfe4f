/*
 * A serializable device record for list display. Lombok @Data generates accessors, equals,
 * hashCode and toString over every field.
 */
package com.drasalin.hiboy.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Description:用于列表显示的类
 */
@Data
public class HiboyDeviceBean implements Serializable{

    /**
     * mac地址
     */
    private String mac;
    /**
     * 广播码
     */
    private String boardcast;
    /**
     * 传入密码
     */
    private String connectPassword;
    /**
     * 序列号
     */
    private String snCode;
    /**
     * 指纹 标志
     */
    private Boolean isFingerprint;
    /**
     * 固件版本号
     */
    private String deviceVersion;
    /**
     * 服务端ID 16进制
     */
    private String deviceId;
    /**
     * 设备类别，0x01网关，0x02锁
     */
    private Integer  deviceType;
    /**
     * 设置下发的设备名字
     */
    private String deviceName;
    /**
     * 产品名称 B46、 M81
     */
    private String productName;

    /**
     * 图片资源id
     */
    private Integer imageRecourseId;
    /**
     * 控制器固件版本号
     */
    private String deviceControllerVersion;

    /**
     * Lombok names its generated getter for this Boolean wrapper getIsFingerprint, so this method
     * returns the same field, possibly null, under a second name.
     */
    public Boolean getFingerprint() {
        return isFingerprint;
    }

}
