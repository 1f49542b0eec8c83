package com.umeng.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.squareup.wire.Wire;
import com.umeng.update.protobuffer.UpdateRequestNew;
import com.umeng.update.util.DeltaUpdate;

import java.io.IOException;

import org.json.JSONObject;

public class p extends g {
  private static final String c = p.class.getName();

  private final String[] b_4 = { "http://au.umeng.com/api/check_app_update" };
  Context a;

  public p(Context context) {
    this.a = context;
  }

  @Override
  public boolean a() {
    return false;
  }

  public UpdateResponse b() {
    UpdateResponse response = null;
    UpdateRequestNew bean = null;
    byte[] requestBytes = null;
    UpdateResponse fetchedResponse = null;

    b.c(c, String.format("is .so file ready: %b", DeltaUpdate.a()));

    r request = new r(this.a);
    for (int i = 0; i < this.b_4.length; ++i) {
      request.a(this.b_4[i]);
      if (UpdateConfig.i()) {
        requestBytes = this.a(request);
      } else {
        fetchedResponse = this.a(request, UpdateResponse.class);
      }
    }

    if (UpdateConfig.i()) {
      bean = a(requestBytes);

      if (bean == null) {
        return response;
      }
      String key = UpdateConfig.a(this.a);

      if (key == null || key.equals("")) {
        return response;
      }

      JSONObject json;
      try {
        String payload = new String(bean.l.toByteArray(), "utf-8");
        String payloadDigest = n.a(payload);
        // the payload is only decrypted when digest, signature and serial number all match
        Boolean digestMatches = payloadDigest.equals(bean.i);
        Boolean signatureMatches = n.a(key + bean.h + payloadDigest).equals(bean.j);
        Boolean serialMatches = bean.g.intValue() == request.e();

        if (digestMatches && signatureMatches && serialMatches) {
          String decrypted = com.umeng.update.util.b.a(payload, "utf-8", key.substring(0, 16));
          json = new JSONObject(decrypted);
          SharedPreferences preferences = this.a.getApplicationContext().getSharedPreferences("umeng_update", 0);
          Editor editor = preferences.edit();
          editor.putInt("umeng_update_serialno", request.e() + 1).commit();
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

  private UpdateRequestNew a(byte[] bytes) {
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
