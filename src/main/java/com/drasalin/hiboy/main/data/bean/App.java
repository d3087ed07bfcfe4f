/*
 * Persisted app-wide state: contact fields plus the logged-in user, stored as JSON.
 */
package com.drasalin.hiboy.main.data.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class App implements Serializable {

    private String area;
    private String phone;
    private String email;
    private User user;

}
