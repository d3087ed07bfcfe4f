/*
 * Lombok @Data wraps one package-private fingerNo string with accessors and equality.
 */
package com.drasalin.hiboy.bean;

import lombok.Data;

@Data
public class Finger {
    String fingerNo;//手指编号
}
