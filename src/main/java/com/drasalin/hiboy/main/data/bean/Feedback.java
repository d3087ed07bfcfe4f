/*
 * Holds one report's title, body, type, id, creation time and status, with Lombok-generated
 * accessors.
 */
package com.drasalin.hiboy.main.data.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class Feedback implements Serializable {

    String reportBody;
    Integer reportType;

    String reportId;

    Long createdTime;
    Boolean reportStatus;
    String reportTitle;

}
