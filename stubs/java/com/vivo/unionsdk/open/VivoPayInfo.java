// Stand-in for the vivo union SDK's pay order (vivo's SDK, not served): the fields the game's pay
// server signed, and extra parameters.
package com.vivo.unionsdk.open;

import java.util.LinkedHashMap;
import java.util.Map;

public class VivoPayInfo {
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, String> extParams = new LinkedHashMap<>();

    @Override
    public String toString() {
        return "VivoPayInfo" + fields + " ext" + extParams;
    }

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        private Builder set(String key, String value) {
            info.fields.put(key, value);
            return this;
        }

        public Builder setAppId(String v) {
            return set("appId", v);
        }

        public Builder setCpOrderNo(String v) {
            return set("cpOrderNo", v);
        }

        public Builder setProductName(String v) {
            return set("productName", v);
        }

        public Builder setProductDesc(String v) {
            return set("productDesc", v);
        }

        public Builder setOrderAmount(String v) {
            return set("orderAmount", v);
        }

        public Builder setVivoSignature(String v) {
            return set("vivoSignature", v);
        }

        public Builder setExtUid(String v) {
            return set("extUid", v);
        }

        public Builder setNotifyUrl(String v) {
            return set("notifyUrl", v);
        }

        public Builder setRoleLevel(String v) {
            return set("roleLevel", v);
        }

        public Builder setVipLevel(String v) {
            return set("vipLevel", v);
        }

        public Builder setBalance(String v) {
            return set("balance", v);
        }

        public Builder setParty(String v) {
            return set("party", v);
        }

        public Builder setRoleId(String v) {
            return set("roleId", v);
        }

        public Builder setRoleName(String v) {
            return set("roleName", v);
        }

        public Builder setServerName(String v) {
            return set("serverName", v);
        }

        public Builder setExtInfo(String v) {
            return set("extInfo", v);
        }

        public Builder appendExtParams(String key, String value) {
            info.extParams.put(key, value);
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
