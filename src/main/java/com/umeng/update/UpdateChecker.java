/*
 * Asks an update server about the app and returns the answer as an UpdateResponse. check posts an
 * UpdateRequest to each configured URL. In encrypted mode it takes the raw bytes and parses them
 * with Wire as a protobuf envelope. It then checks the digest, signature and serial number against
 * the app key and AES-decrypts the payload into JSON. A successful check stores the next serial
 * number in shared preferences, and retriesOnFailure returns false, so this client opts out of
 * retries.
 */
package com.umeng.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.squareup.wire.Wire;
import com.umeng.update.protobuffer.UpdateRequestNew;
import com.umeng.update.util.Aes;
import com.umeng.update.util.DeltaUpdate;

import java.io.IOException;

import org.json.JSONObject;

public class UpdateChecker extends NetClient {
  private static final String TAG = UpdateChecker.class.getName();

  private final String[] urls = { "http://au.umeng.com/api/check_app_update" };
  Context context;

  public UpdateChecker(Context context) {
    this.context = context;
  }

  @Override
  public boolean retriesOnFailure() {
    return false;
  }

  public UpdateResponse check() {
    UpdateResponse response = null;
    UpdateRequestNew bean = null;
    byte[] requestBytes = null;
    UpdateResponse fetchedResponse = null;

    Log.i(TAG, String.format("is .so file ready: %b", DeltaUpdate.isReady()));

    UpdateRequest request = new UpdateRequest(this.context);
    // Each URL overwrites the previous result, so only the last URL's reply is used; with the
    // single URL here, this is one request.
    for (int i = 0; i < this.urls.length; ++i) {
      request.setUrl(this.urls[i]);
      if (UpdateConfig.isEncryptedChannel()) {
        requestBytes = this.post(request);
      } else {
        fetchedResponse = this.post(request, UpdateResponse.class);
      }
    }

    if (UpdateConfig.isEncryptedChannel()) {
      bean = parseEnvelope(requestBytes);

      if (bean == null) {
        return response;
      }
      String key = UpdateConfig.getAppkey(this.context);

      // Without an app key the signature cannot be checked, so the still-null response is
      // returned.
      if (key == null || key.equals("")) {
        return response;
      }

      JSONObject json;
      try {
        String payload = new String(bean.payload.toByteArray(), "utf-8");
        String payloadDigest = Md5.hex(payload);
        // the payload is only decrypted when digest, signature and serial number all match
        Boolean digestMatches = payloadDigest.equals(bean.digest);
        // The signature is the hex digest of the key, the nonce and the payload digest joined
        // together, which ties the reply to this app key.
        Boolean signatureMatches = Md5.hex(key + bean.nonce + payloadDigest).equals(bean.signature);
        Boolean serialMatches = bean.serialNo.intValue() == request.serialNo();

        if (digestMatches && signatureMatches && serialMatches) {
          // The first 16 characters of the app key form the AES key; a shorter key throws, and the
          // catch below handles it.
          String decrypted = Aes.decrypt(payload, "utf-8", key.substring(0, 16));
          json = new JSONObject(decrypted);
          SharedPreferences preferences = this.context.getApplicationContext().getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
          Editor editor = preferences.edit();
          // Stores the serial number plus one under the update preferences, and commit writes it
          // synchronously.
          editor.putInt("umeng_update_serialno", request.serialNo() + 1).commit();
          response = fetchedResponse;
        } else {
          response = new UpdateResponse(Boolean.valueOf(false));
          json = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return fetchedResponse;
      }

      if (json == null) {
        return response;
      }

      try {
        return new UpdateResponse(json);
      } catch (Exception e) {
        e.printStackTrace();
        return response;
      }
    }

    return fetchedResponse;
  }

  private UpdateRequestNew parseEnvelope(byte[] bytes) {
    UpdateRequestNew bean = null;
    if (bytes != null) {
      try {
        Wire wire = new Wire();
        bean = wire.parseFrom(bytes, UpdateRequestNew.class);
      } catch (IOException e) {
        e.printStackTrace();
        bean = null;
      }

    }

    return bean;
  }
}
