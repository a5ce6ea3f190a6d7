/*
 * Stand-in for HMS's PaySignUtil: signs a pay request with RSA and SHA-256 over its non-empty
 * fields in key order ("key=value" joined by "&"), in Base64; null where the key can't be read.
 */
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.entity.pay.PayReq;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public final class PaySignUtil {
    private PaySignUtil() {
    }

    public static String calculateSignString(PayReq request, String privateKey) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("productName", request.productName);
        fields.put("productDesc", request.productDesc);
        fields.put("applicationID", request.applicationID);
        fields.put("requestId", request.requestId);
        fields.put("amount", request.amount);
        fields.put("merchantId", request.merchantId);
        fields.put("serviceCatalog", request.serviceCatalog);
        fields.put("merchantName", request.merchantName);
        fields.put("sdkChannel", String.valueOf(request.sdkChannel));
        fields.put("extReserved", request.extReserved);
        fields.put("url", request.url);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                content.append(content.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
