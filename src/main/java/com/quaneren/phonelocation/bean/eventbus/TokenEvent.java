/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.quaneren.phonelocation.bean.eventbus;

public class TokenEvent {
}
