/*
 * Reply body, creation time and boolean reply type, with Lombok-generated accessors.
 */
package com.drasalin.hiboy.main.data.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class FeedbackIM implements Serializable {

    String replyBody;
    Long createdTime;

    Boolean replyType;
}
