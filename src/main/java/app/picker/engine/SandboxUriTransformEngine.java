/*
 * Copies a source path into the app sandbox with SandboxTransformUtils and reports the copy's
 * path, keyed by the original path.
 */
package app.picker.engine;

import android.content.Context;

import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

public class SandboxUriTransformEngine implements UriToFileTransformEngine {

    @Override
    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
        // Without a callback nothing is copied, since there would be nowhere to send the result.
        if (call!=null){
            String sendPath = SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType);
            call.onCallback(srcPath,sendPath);
        }
    }
}
