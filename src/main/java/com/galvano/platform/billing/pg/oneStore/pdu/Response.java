package com.galvano.platform.billing.pg.oneStore.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer of the ONE store IAP plugin: the request identifier and its result.
 */
public class Response {
    public String identifier;
    public Result result = new Result();

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<Product> product = new ArrayList<>();
    }

    public static class Product {
        public String id;
        public String name;
        public String kind;
        public double price;
        public int validity;
    }
}
