// Stand-in for the Alibaba OSS v1 SDK: a stream that reports how far it has been read (skipped bytes count as read).
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.GenericProgressHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MeasuableInputStream extends FilterInputStream {
    private final GenericProgressHandler handler;
    private final int total;
    private int current;

    public MeasuableInputStream(InputStream in, GenericProgressHandler handler, int total) {
        super(in);
        this.handler = handler;
        this.total = total;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            moved(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        if (n > 0) {
            moved(n);
        }
        return n;
    }

    @Override
    public long skip(long count) throws IOException {
        long n = super.skip(count);
        if (n > 0) {
            moved((int) n);
        }
        return n;
    }

    private void moved(int delta) {
        current += delta;
        if (handler != null) {
            handler.onProgress(delta, current, total);
        }
    }
}
