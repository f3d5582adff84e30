/*
 * Registration response that adds nothing to the raw ResponseBaseBean type.
 */
package com.quaneren.phonelocation.net;

public class RegisterResponseBean extends ResponseBaseBean {

}
