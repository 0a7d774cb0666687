// Stand-in for the vivo union SDK's game-task notice (vivo's SDK, not served).
package com.vivo.unionsdk.open;

import java.util.Arrays;

public class GameTaskInfo {
    String id = "";
    String type = "";
    String status = "";
    long[] remindTimes = new long[0];
    int progress = -1;
    int currentPart = 1;
    int totalPart = 1;
    long leftTime = -1;

    @Override
    public String toString() {
        return "id=" + id + ", type=" + type + ", status=" + status + ", remindTimes=" + Arrays.toString(remindTimes)
                + ", progress=" + progress + ", part=" + currentPart + "/" + totalPart + ", leftTime=" + leftTime;
    }

    public static class Builder {
        private final GameTaskInfo info = new GameTaskInfo();

        public Builder setId(String id) {
            info.id = id;
            return this;
        }

        public Builder setType(String type) {
            info.type = type;
            return this;
        }

        public Builder setStatus(String status) {
            info.status = status;
            return this;
        }

        public Builder setRemindTimes(long[] remindTimes) {
            info.remindTimes = remindTimes;
            return this;
        }

        public Builder setProgress(int progress) {
            info.progress = progress;
            return this;
        }

        public Builder setCurrentPart(int currentPart) {
            info.currentPart = currentPart;
            return this;
        }

        public Builder setTotalPart(int totalPart) {
            info.totalPart = totalPart;
            return this;
        }

        public Builder setLeftTime(long leftTime) {
            info.leftTime = leftTime;
            return this;
        }

        public GameTaskInfo build() {
            return info;
        }
    }
}
