/*
 * Holds the five envelope fields as final values, set either directly or through Builder, which
 * also hands its state to Wire's setBuilder; equality compares all five fields, and the hash is
 * computed once and kept in the inherited hashCode field, where 0 means not yet computed.
 */
package com.umeng.update.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Stand-in for umeng update's encrypted-channel envelope (not served by any registry), a Wire 1.8 message:
 * the serial number, the signing nonce, the payload's MD5 (digest), the signature and the encrypted payload.
 */
public final class UpdateRequestNew extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer serialNo;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String nonce;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String digest;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String signature;

    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString payload;

    public UpdateRequestNew(Integer serialNo, String nonce, String digest, String signature, ByteString payload) {
        this.serialNo = serialNo;
        this.nonce = nonce;
        this.digest = digest;
        this.signature = signature;
        this.payload = payload;
    }

    private UpdateRequestNew(Builder builder) {
        this(builder.serialNo, builder.nonce, builder.digest, builder.signature, builder.payload);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof UpdateRequestNew)) {
            return false;
        }
        UpdateRequestNew o = (UpdateRequestNew) other;
        return equals(serialNo, o.serialNo) && equals(nonce, o.nonce) && equals(digest, o.digest) && equals(signature, o.signature) && equals(payload, o.payload);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = serialNo != null ? serialNo.hashCode() : 0;
            result = result * 37 + (nonce != null ? nonce.hashCode() : 0);
            result = result * 37 + (digest != null ? digest.hashCode() : 0);
            result = result * 37 + (signature != null ? signature.hashCode() : 0);
            result = result * 37 + (payload != null ? payload.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<UpdateRequestNew> {
        public Integer serialNo;
        public String nonce;
        public String digest;
        public String signature;
        public ByteString payload;

        public Builder() {
        }

        public Builder(UpdateRequestNew message) {
            super(message);
            if (message == null) {
                return;
            }
            serialNo = message.serialNo;
            nonce = message.nonce;
            digest = message.digest;
            signature = message.signature;
            payload = message.payload;
        }

        public Builder serialNo(Integer serialNo) {
            this.serialNo = serialNo;
            return this;
        }

        public Builder nonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder digest(String digest) {
            this.digest = digest;
            return this;
        }

        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        public Builder payload(ByteString payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public UpdateRequestNew build() {
            return new UpdateRequestNew(this);
        }
    }
}
