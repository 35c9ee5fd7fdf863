/*
 * Wraps an OkHttp RequestBody so that writing it reports progress. writeTo passes the delegate's
 * bytes through a counting ForwardingSink and notifies the listener after each chunk goes down to
 * the real sink.
 */
package cn.belsavan.mobileoffice_cn.utils.network.file;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带进度的请求体：包装原请求体，每写出一段数据回调一次进度
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }

    private final RequestBody mDelegate;
    private final ProgressListener mListener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once, before writing. If the delegate returns -1 (unknown length),
        // done is never true.
        final long length = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count accumulates across chunks. For a 10000-byte body written as 8192 then
                // 1808 bytes, the calls are (8192, 10000, false), then (10000, 10000, true).
                written += byteCount;
                if (mListener != null) {
                    mListener.onProgress(written, length, written == length);
                }
            }
        });
        mDelegate.writeTo(counting);
        // The wrapper buffers its output. Without this flush, the last bytes would stay in that
        // buffer, never reach sink, and the final progress call would not fire.
        counting.flush();
    }
}
