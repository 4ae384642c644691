package com.symerio.miaosha.bean.base;

import java.util.List;

/**
 * A successful reply: the bean its request path maps to, or the list of beans for a list path.
 */
public class CommonResponseBody<T> {

    private Object responseObject;

    public CommonResponseBody(Object responseObject) {
        this.responseObject = responseObject;
    }

    /**
     * The parsed reply (a list for list paths); null when the body was empty.
     */
    @SuppressWarnings("unchecked")
    public T getResponseObject() {
        return (T) responseObject;
    }

    /**
     * The parsed items (an ArrayList) when the reply is a list, else null.
     */
    @SuppressWarnings("unchecked")
    public List<T> getList() {
        return responseObject instanceof List ? (List<T>) responseObject : null;
    }
}
