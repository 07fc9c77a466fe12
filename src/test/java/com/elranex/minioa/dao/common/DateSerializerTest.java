/*
 * Round-trips a whole-second Date through DateSerializer and DateDeserializer, and checks that
 * deserializeDate returns null for an unparseable string and for a JSON object.
 */
package com.elranex.minioa.dao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.util.Date;

/** DateSerializer and DateDeserializer: what JSON.setValue writes for a date, JSON.getDate reads back. */
public class DateSerializerTest {

    @Test
    public void writtenDateReadsBackToTheSecond() {
        // The comparison is exact to the millisecond, so the instant is chosen with no
        // milliseconds.
        Date date = new Date(1583370550000L); // whole second
        // The type and context arguments are passed as Date.class and null; the round trip needs
        // no Gson context.
        JsonElement written = new DateSerializer().serialize(date, Date.class, null);
        assertEquals(date, new DateDeserializer().deserialize(written, Date.class, null));

        assertNull(DateDeserializer.deserializeDate(new JsonPrimitive("not a date")));
        assertNull(DateDeserializer.deserializeDate(new JsonObject()));
    }
}
