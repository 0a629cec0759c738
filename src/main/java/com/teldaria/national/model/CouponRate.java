/*
 * Declares an empty Serializable type with no fields or methods.
 */
package com.teldaria.national.model;

import java.io.Serializable;

public class CouponRate implements Serializable {
}
