/*
 * Parses one sample speech-scoring document in three ways: the processor from a String, the
 * processor from UTF-8 bytes, and a plain SAX reader driving SpeakResultXmlParser. The SAX result
 * is the reference that the other two must match field by field. A second test gives the processor
 * a broken document and one with an unknown word status, and expects null from both.
 */
package com.galteren.android.core.speakresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galteren.android.core.util.EcConstants;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakResultXmlPullParserTest {

    /**
     * Holds three words of different shapes. The silence word has no IDs, score or phonemes, the
     * matched word has two phonemes whose first is written in lower case, and the deleted word has
     * IDs and a score but no phonemes.
     */
    public static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<session>\n"
            + " <meta><creator>recognizer</creator><xmlURL>http://127.0.0.1:9082/r/1.xml</xmlURL><dateCreated>20261212101010000</dateCreated></meta>\n"
            + " <request><streamName>s1</streamName><sessionTimeKey>20261212101010000</sessionTimeKey><sessionTypeID>1</sessionTypeID>"
            + "<accountID>7</accountID><dialogID>100</dialogID><dialogLineID>1001</dialogLineID><nativeLanguage>zh</nativeLanguage></request>\n"
            + " <server><instance>i-1</instance><publicDns>localhost</publicDns></server>\n"
            + " <result>\n"
            + "  <score><status>GOOD</status><warningCode>0</warningCode><errorCode>0</errorCode><rejectionCode>0</rejectionCode>"
            + "<linePoints>8</linePoints><maxPoints>10</maxPoints><lineScore>0.8</lineScore></score>\n"
            + "  <words>\n"
            + "   <word><label>#SIL#</label><status>GOOD</status><evaluation>MATCH</evaluation><startTime>0</startTime><endTime>10</endTime></word>\n"
            + "   <word><label>hello</label><status>GOOD</status><evaluation>MATCH</evaluation><startTime>10</startTime><endTime>50</endTime>"
            + "<wordID>5</wordID><wordRootID>51</wordRootID><wordInstanceID>52</wordInstanceID><score>0.9</score>"
            + "<phonemes><phoneme><label>h</label><status>good</status><evaluation>match</evaluation></phoneme>"
            + "<phoneme><label>o</label><status>BAD</status><evaluation>SUBSTITUTION</evaluation></phoneme></phonemes></word>\n"
            + "   <word><label>there</label><status>BAD</status><evaluation>DELETION</evaluation><startTime>50</startTime><endTime>90</endTime>"
            + "<wordID>6</wordID><wordRootID>61</wordRootID><wordInstanceID>62</wordInstanceID><score>0.2</score></word>\n"
            + "  </words>\n"
            + " </result>\n"
            + "</session>\n";

    /** The processor's XmlPull path reads what the SAX parser reads from the same document. */
    @Test
    public void pullParserReadsWhatTheSaxParserReads() throws Exception {
        SpeakResult pulled = new SpeakResultXmlProcessor().parseXml(XML);
        // The stream path gets the same text encoded as UTF-8, so any difference between the two
        // results comes from the input path and not the content.
        SpeakResult fromStream = new SpeakResultXmlProcessor().parseXml(new ByteArrayInputStream(XML.getBytes("UTF-8")));

        SpeakResultXmlParser handler = new SpeakResultXmlParser();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, the reader fills in the local names of elements, which
        // parsers may leave empty otherwise.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(XML)));
        // The handler builds its result during parse(), so the result is only read after parse
        // returns.
        SpeakResult sax = handler.getSpeakResult();

        for (SpeakResult r : new SpeakResult[]{pulled, fromStream}) {
            assertNotNull(r);
            assertEquals(sax.getSpeakResultMeta().getXmlUrl(), r.getSpeakResultMeta().getXmlUrl());
            assertEquals(sax.getSpeakResultRequest().getDialogLineId(), r.getSpeakResultRequest().getDialogLineId());
            assertEquals(sax.getSpeakResultRequest().getAccountId(), r.getSpeakResultRequest().getAccountId());
            assertEquals(sax.getServer().getInstance(), r.getServer().getInstance());
            assertEquals(sax.getSpeakResultScore().getStatus(), r.getSpeakResultScore().getStatus());
            assertEquals(sax.getSpeakResultScore().getLinePoints(), r.getSpeakResultScore().getLinePoints());
            assertEquals(sax.getSpeakResultScore().getMaxPoints(), r.getSpeakResultScore().getMaxPoints());
            assertEquals(sax.getSpeakResultScore().getLineScore(), r.getSpeakResultScore().getLineScore());
            // The literal 3 catches both parsers dropping the same word, which the size comparison
            // alone would miss.
            assertEquals(3, r.getSpeakResultWords().size());
            assertEquals(sax.getSpeakResultWords().size(), r.getSpeakResultWords().size());
            // Words are compared by position, so the parsers must keep document order.
            for (int i = 0; i < 3; i++) {
                SpeakResultWord a = sax.getSpeakResultWords().get(i);
                SpeakResultWord b = r.getSpeakResultWords().get(i);
                assertEquals(a.getLabel(), b.getLabel());
                assertEquals(a.getStatus(), b.getStatus());
                assertEquals(a.getEvaluation(), b.getEvaluation());
                assertEquals(a.getEndTime(), b.getEndTime());
                assertEquals(a.getWordRootId(), b.getWordRootId());
                assertEquals(a.getWordInstanceId(), b.getWordInstanceId());
                assertEquals(a.getScore(), b.getScore());
                // Only phoneme counts are compared here, 0, 2 and 0 for the three words, and
                // phoneme contents are checked below on the pulled result alone.
                assertEquals(a.getPhonemes().size(), b.getPhonemes().size());
            }
        }
        SpeakResultPhoneme o = pulled.getSpeakResultWords().get(1).getPhonemes().get(1);
        assertEquals("o", o.getLabel());
        assertEquals(EcConstants.SpokenPhonemeStatus.BAD, o.getStatus());
        assertEquals(EcConstants.SpokenPhonemeEvaluation.SUBSTITUTION, o.getEvaluation());
        // Phoneme 0 is written as lower-case good, so getting GOOD shows that the status is
        // matched without regard to case.
        assertEquals(EcConstants.SpokenPhonemeStatus.GOOD, pulled.getSpeakResultWords().get(1).getPhonemes().get(0).getStatus());
    }

    /** A broken document or an unknown word status gives no result instead of a half-read one. */
    @Test
    public void unreadableXmlGivesNoResult() {
        // The word and result elements are never closed, so the document is not well formed.
        assertNull(new SpeakResultXmlProcessor().parseXml("<session><result><words><word><label>x</label></words></session>"));
        // Only the third word's status changes here, so the document stays well formed and the
        // null comes from the value itself.
        assertNull(new SpeakResultXmlProcessor().parseXml(XML.replace("<status>BAD</status><evaluation>DELETION", "<status>SO-SO</status><evaluation>DELETION")));
    }
}
