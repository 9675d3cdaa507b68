/*
 * Holds one statistics record for a patch operation and renders it as text. Each new record gets
 * an id made of a random per-process session id and a counter shared across threads. The copy
 * constructor keeps that id, and reset clears only status, cost and errorCode. Fields left at
 * -9999 count as unset and are dropped from both output strings.
 */
package com.taobao.sophix.stat;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PatchStat {
    /**
     * Generated once when the class loads, so every record in the same process shares this prefix.
     */
    private static String sessionId = UUID.randomUUID().toString();
    private static AtomicInteger sequence = new AtomicInteger(0);

    public String id;
    public int path;
    public String status;
    public int version;
    // -9999 marks a value that has not been set
    public long cost = -9999L;
    public int genre = -9999;
    public long dex = -9999L;
    public int load = -9999;
    public int errorCode = -9999;

    public PatchStat(int path) {
        // incrementAndGet is atomic, so records built concurrently get distinct suffixes; the
        // first record ends in -1.
        this.id = sessionId + "-" + sequence.incrementAndGet();
        this.path = path;
    }

    public PatchStat(PatchStat stat) {
        this.id = stat.id;
        this.path = stat.path;
        this.status = stat.status;
        this.version = stat.version;
        this.cost = stat.cost;
        this.genre = stat.genre;
        this.dex = stat.dex;
        this.load = stat.load;
        this.errorCode = stat.errorCode;
    }

    public void reset() {
        status = null;
        cost = -9999L;
        errorCode = -9999;
    }

    /**
     * Always starts with path, so each optional pair can be prefixed by a comma; with only dex set
     * to 5 it yields path=P,dex=5. Status, version and errorCode are never included.
     */
    public String toParamString() {
        StringBuilder param = new StringBuilder();
        param.append("path").append("=").append(path);
        if (cost != -9999L) {
            param.append(",").append("cost").append("=").append(cost);
        }
        if (dex != -9999L) {
            param.append(",").append("dex").append("=").append(dex);
        }
        if (genre != -9999) {
            param.append(",").append("genre").append("=").append(genre);
        }
        if (load != -9999) {
            param.append(",").append("load").append("=").append(load);
        }
        return param.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PatchStat{");
        sb.append("id='").append(id).append('\'');
        sb.append(", path=").append(path);
        sb.append(", status='").append(status).append('\'');
        sb.append(", version='").append(version).append('\'');
        if (cost != -9999L) {
            sb.append(", cost=").append(cost);
        }
        if (genre != -9999) {
            sb.append(", genre=").append(genre);
        }
        if (dex != -9999L) {
            sb.append(", dex=").append(dex);
        }
        if (load != -9999) {
            sb.append(", load=").append(load);
        }
        if (errorCode != -9999) {
            sb.append(", errorCode=").append(errorCode);
        }
        sb.append('}');
        return sb.toString();
    }
}
