/*
 * Calls CommonRequestWrap directly with a delegate that records each callback in calls, then
 * compares the sequence for four cases: a signed request with the stored keys, a bad secret key,
 * an unparsable body and a stopped server. get() settles up to 20 times until "end" arrives, so a
 * request that never ends returns a list without "end" and the assertion fails instead of the test
 * hanging.
 */
package com.symerio.miaosha.login;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;
import android.content.Context;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.MineBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network layer under every job: signing with the stored keys, and Start → one outcome → End. */
public class RequestCallbackTest extends AppTestBase {

    /**
     * Cleared on every get() and returned as the same list, so each result must be compared before
     * the next call.
     */
    private final List<String> calls = new ArrayList<String>();

    private List<String> get(String path, boolean sign) {
        calls.clear();
        new CommonRequestWrap(RuntimeEnvironment.getApplication(), path, null, sign, new CommonRequestWrapDelegateAbstractImpl() {
            @Override
            public void requestServerStart(ProgressDialog progressDialog) {
                calls.add("start");
            }

            @Override
            public void requestServerSuccess(CommonResponseBody responseBody) {
                Object bean = responseBody.getResponseObject();
                // Records the nickname only when the body parsed to MineBean, so the first
                // assertion also checks the parsing.
                calls.add(bean instanceof MineBean ? ((MineBean) bean).getNickname() : "success");
            }

            @Override
            public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
                // Records the server's error code, such as 40101 for a refused signature.
                calls.add(errorBean.getCode());
            }

            @Override
            public void requestServerNetWorkError() {
                calls.add("network");
            }

            @Override
            public void requestServerResponseError(Context cxt) {
                calls.add("unparsable");
            }

            @Override
            public void requestServerEnd(ProgressDialog progressDialog) {
                calls.add("end");
            }
        }).getRequest();
        for (int i = 0; i < 20 && !calls.contains("end"); i++) {
            settle();
        }
        return calls;
    }

    @Test
    public void signedRequestsUseStoredKeysAndEveryOutcomeComesBetweenStartAndEnd() {
        login();
        assertEquals(Arrays.asList("start", "小仙", "end"), get("/mine", true));
        // A changed secret key makes the signature fail on the server, which answers with error
        // 40101.
        ProjectSettingInfoPreUtl.getInstance().addSecretKey("sk_tampered");
        assertEquals(Arrays.asList("start", "40101", "end"), get("/mine", true));
        // The unsigned help page does not parse as a response body, so it takes the response-error
        // callback.
        assertEquals(Arrays.asList("start", "unparsable", "end"), get("/page/help", false));
        // The server is stopped to force the network-error path; the finally block starts a new
        // one on port 8080 and stores it in the shared field for later tests.
        server.stop();
        try {
            assertEquals(Arrays.asList("start", "network", "end"), get("/main", false));
        } finally {
            server = StubServer.start(8080);
        }
    }
}
