package com.umeng.update.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Stand-in for umeng update's encrypted-channel envelope (not served by any registry), a Wire 1.8 message:
 * g the serial number, h the signing nonce, i the payload's MD5, j the signature, l the encrypted payload.
 */
public final class UpdateRequestNew extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer g;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String h;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String i;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String j;

    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString l;

    public UpdateRequestNew(Integer g, String h, String i, String j, ByteString l) {
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.l = l;
    }

    private UpdateRequestNew(Builder builder) {
        this(builder.g, builder.h, builder.i, builder.j, builder.l);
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
        return equals(g, o.g) && equals(h, o.h) && equals(i, o.i) && equals(j, o.j) && equals(l, o.l);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = g != null ? g.hashCode() : 0;
            result = result * 37 + (h != null ? h.hashCode() : 0);
            result = result * 37 + (i != null ? i.hashCode() : 0);
            result = result * 37 + (j != null ? j.hashCode() : 0);
            result = result * 37 + (l != null ? l.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<UpdateRequestNew> {
        public Integer g;
        public String h;
        public String i;
        public String j;
        public ByteString l;

        public Builder() {
        }

        public Builder(UpdateRequestNew message) {
            super(message);
            if (message == null) {
                return;
            }
            g = message.g;
            h = message.h;
            i = message.i;
            j = message.j;
            l = message.l;
        }

        public Builder g(Integer g) {
            this.g = g;
            return this;
        }

        public Builder h(String h) {
            this.h = h;
            return this;
        }

        public Builder i(String i) {
            this.i = i;
            return this;
        }

        public Builder j(String j) {
            this.j = j;
            return this;
        }

        public Builder l(ByteString l) {
            this.l = l;
            return this;
        }

        @Override
        public UpdateRequestNew build() {
            return new UpdateRequestNew(this);
        }
    }
}
