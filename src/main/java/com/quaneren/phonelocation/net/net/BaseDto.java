package com.quaneren.phonelocation.net.net;

/**
 * Base of every request body; on its own it is the empty request {}.
 */
public class BaseDto {
}
