/*
 * Holds one prepared request and hands it to the shared manager's asynchronous queue when execute
 * is called.
 */
package com.garritia.hd.http.v2;

import com.garritia.hd.http.FunClient;

/**
 * @function: 请求执行类
 */

public class KernelCall {

    private RequestGen gen;

    public KernelCall(RequestGen gen) {
        this.gen = gen;
    }
    /**
     * 执行异步请求
     */
    public void execute(FunClient.OnResponse response) {
        FunHttpManager.getInstance().enqueue(response, gen);
    }
}
