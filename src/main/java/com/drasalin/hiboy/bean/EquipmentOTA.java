/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these fields; rom starts as
 * "0000".
 */
package com.drasalin.hiboy.bean;

import java.io.File;

import lombok.Data;

@Data
public class EquipmentOTA {

    private String name;
    private String url;
    private String version;
    private String rom="0000";
    private File file;
    private String fileVersion;

}
