// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. There is no Alipay app or server here:
// payV2 answers at once with resultStatus "6001" (the user cancelled), so nothing is ever paid,
// unless a test's own call to setAnswer gives another status ("9000" = paid, "4000" = failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Memo and result always come back empty here; the real payV2 fills result on success.
 */
public class PayTask {
    private static String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments answer with. */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    /** Pays the signed order string; blocks like the real call, so run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", orderInfo == null || orderInfo.isEmpty() ? "4000" : answer);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
