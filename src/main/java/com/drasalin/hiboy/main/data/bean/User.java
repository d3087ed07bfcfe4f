/*
 * Stored user record; DataManager treats a non-null token as logged in.
 */
package com.drasalin.hiboy.main.data.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class User implements Serializable {

    String token;
    String nickName;
    String uid;
    String avater;

    Long totalRidingTime;
    Double totalMile;

}
