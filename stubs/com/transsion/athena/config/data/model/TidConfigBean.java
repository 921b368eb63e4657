package com.transsion.athena.config.data.model;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: the tid config, kept as it is given.
 */
public class TidConfigBean {
    public String tid;
}
