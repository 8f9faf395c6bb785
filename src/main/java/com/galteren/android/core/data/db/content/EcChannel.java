/*
 * Holds one nullable channel id as a serializable value object, with equality and hash code built
 * from that id alone, so two instances holding the same id compare equal.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;

/**
 * Entity mapped to table EC_CHANNEL.
 */
public class EcChannel implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 585357498919903915L;

    private Long channelId;

    /**
     * Leaves channelId null until it is set.
     */
    public EcChannel() {
    }

    public EcChannel(Long channelId) {
        this.channelId = channelId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    @Override
    public boolean equals(Object o) {
        // Stays false for a null argument or an object of another class.
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcChannel && o.getClass() == getClass()) {
                // The exact-class check keeps subclasses from equalling this class, so equality
                // stays symmetric.
                final EcChannel that = (EcChannel) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.channelId, that.channelId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.channelId)
            .toHashCode();
    }

}
