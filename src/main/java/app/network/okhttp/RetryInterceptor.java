package app.network.okhttp;

import e.a0;
import e.u;
import e.y;

import java.io.IOException;

/**
 * Sends a request again while the response is not successful, up to maxRetries more times.
 */
public class RetryInterceptor implements u {

    public int maxRetries;

    /**
     * Instance state that is reset on each call, so one interceptor shared by calls running at the
     * same time shares this counter.
     */
    public int retryCount = 0;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public a0 a(u.a_2 chain) throws IOException {
        y request = chain.e();
        a0 response = chain.d(request);
        retryCount = 0;
        while (!response.R() && retryCount < maxRetries) {
            retryCount++;
            // The previous response is closed before the retry, so its connection is freed.
            response.close();
            response = chain.d(request);
        }
        return response;
    }
}
