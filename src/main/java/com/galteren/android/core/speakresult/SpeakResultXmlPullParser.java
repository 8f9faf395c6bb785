/*
 * Turns a speak-result XML stream into a SpeakResult tree of meta, request, server, score and word
 * objects. Both public parse methods only build an Android pull parser over their input and hand
 * it to the private loop, which keeps the open elements as a stack of paths. When a tag opens,
 * startElement creates the holder for container elements. When a tag closes, setValue converts the
 * collected text and endElement attaches a finished word or phoneme. The three fields carry the
 * objects under construction between these steps and are reset at the start of each parse.
 */
package com.galteren.android.core.speakresult;

import android.util.Log;
import android.util.Xml;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML PARSING USING XMLPULL
 *
 * Reads the same document as SpeakResultXmlParser: each element is known by its dot-joined path
 * from the root ("session.result.words.word.label"), and a tag of the same name at another depth
 * is ignored. The text of an element is collected whole and applied when the element closes.
 */
public class SpeakResultXmlPullParser {

	/**
	 * The result under construction; it is replaced at the start of each parse and returned at the
	 * end.
	 */
	private SpeakResult speakResult;
	/**
	 * The word and phoneme that are currently open; each new word or phoneme element replaces them
	 * with new objects.
	 */
	private SpeakResultWord word;
	private SpeakResultPhoneme phoneme;

	public SpeakResult parse(InputStream inputStream) throws EcException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the pull parser take the encoding from the XML declaration or
			// from the stream itself.
			parser.setInput(inputStream, null);
			return parse(parser);
		} catch (XmlPullParserException e) {
			throw new EcException(EcException.Code.ASSERT, "Unable to parse speak result xml.", e);
		}
	}

	public SpeakResult parse(Reader reader) throws EcException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			return parse(parser);
		} catch (XmlPullParserException e) {
			throw new EcException(EcException.Code.ASSERT, "Unable to parse speak result xml.", e);
		}
	}

	private SpeakResult parse(XmlPullParser parser) throws EcException {
		speakResult = new SpeakResult();
		word = null;
		phoneme = null;
		// Holds the dot path of every open element, innermost on top, so its size equals the
		// current nesting depth.
		Stack<String> path = new Stack<String>();
		// Collects the text of the innermost open element, which may arrive in several TEXT
		// events.
		StringBuilder text = new StringBuilder();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Builds the full path from the parent's path: a label tag opened inside
					// session, result, words and word gives session.result.words.word.label.
					String element = path.isEmpty() ? parser.getName() : path.peek() + "." + parser.getName();
					path.push(element);
					// Drops any text seen between the parent's start and this child, so only text
					// inside this element is kept.
					text.setLength(0);
					startElement(element);
				} else if (eventType == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (eventType == XmlPullParser.END_TAG) {
					String element = path.pop();
					// Trims whitespace and skips setValue when nothing is left, so an empty or
					// whitespace-only element leaves its field at its default.
					String value = text.toString().trim();
					if (value.length() > 0) {
						setValue(element, value);
					}
					// Clearing here means a parent's own text is only what follows its last child:
					// for <a>x<b>y</b>z</a>, the path a receives just z.
					text.setLength(0);
					endElement(element);
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new EcException(EcException.Code.ASSERT, "Unable to parse speak result xml.", e);
		} catch (IOException e) {
			throw new EcException(EcException.Code.ASSERT, "Unable to read speak result xml.", e);
		}
		// Any element still open when END_DOCUMENT arrives fails the whole parse instead of
		// returning a partial result.
		if (!path.isEmpty()) {
			throw new EcException(EcException.Code.ASSERT, "Speak result xml is not well formed.");
		}
		return speakResult;
	}

	/**
	 * Creates the holder for a container element when it opens; because paths are full, the child
	 * values that follow always find their holder already made. A repeated container replaces the
	 * earlier holder, so a second words element starts an empty list.
	 */
	private void startElement(String element) {
		if (element.equals("session.meta")) {
			speakResult.meta = new SpeakResultMeta();
		} else if (element.equals("session.request")) {
			speakResult.request = new SpeakResultRequest();
		} else if (element.equals("session.server")) {
			speakResult.server = new SpeakResultServer();
		} else if (element.equals("session.result.score")) {
			speakResult.score = new SpeakResultScore();
		} else if (element.equals("session.result.words")) {
			speakResult.words = new ArrayList<SpeakResultWord>();
		} else if (element.equals("session.result.words.word")) {
			word = new SpeakResultWord();
		} else if (element.equals("session.result.words.word.phonemes")) {
			word.setPhonemes(new ArrayList<SpeakResultPhoneme>());
		} else if (element.equals("session.result.words.word.phonemes.phoneme")) {
			phoneme = new SpeakResultPhoneme();
		}
	}

	/**
	 * Attaches a word or phoneme once its element closes, after every child value has been applied
	 * to it.
	 */
	private void endElement(String element) {
		if (element.equals("session.result.words.word")) {
			speakResult.words.add(word);
		} else if (element.equals("session.result.words.word.phonemes.phoneme")) {
			word.getPhonemes().add(phoneme);
		}
	}

	/**
	 * Converts one leaf text by its full path and stores it on the holder its parent created,
	 * ignoring any path not listed. Numbers use valueOf or parseLong and enums use valueOf, so a
	 * bad value throws NumberFormatException or IllegalArgumentException.
	 */
	private void setValue(String element, String sValue) {
		try {
			if (element.equals("session.meta.creator")) {
				speakResult.meta.setCreator(sValue);
			} else if (element.equals("session.meta.xmlURL")) {
				speakResult.meta.setXmlUrl(sValue);
			} else if (element.equals("session.meta.dateCreated")) {
				speakResult.meta.setDateCreated(sValue);
			} else if (element.equals("session.result.words.word.label")) {
				word.setLabel(sValue);
			} else if (element.equals("session.result.words.word.status")) {
				// valueOf needs the exact constant name, including its case.
				word.setStatus(EcConstants.SpokenWordStatus.valueOf(sValue));
			} else if (element.equals("session.result.words.word.evaluation")) {
				word.setEvaluation(EcConstants.SpokenWordEvaluation.valueOf(sValue));
			} else if (element.equals("session.result.words.word.startTime")) {
				word.setStartTime(Long.parseLong(sValue));
			} else if (element.equals("session.result.words.word.endTime")) {
				word.setEndTime(Long.parseLong(sValue));
			} else if (element.equals("session.result.words.word.wordID")) {
				word.setWordId(Integer.valueOf(sValue));
			} else if (element.equals("session.result.words.word.wordRootID")) {
				word.setWordRootId(Integer.valueOf(sValue));
			} else if (element.equals("session.result.words.word.wordInstanceID")) {
				word.setWordInstanceId(Integer.valueOf(sValue));
			} else if (element.equals("session.result.words.word.pronunciationID")) {
				word.setPronunciationId(Integer.valueOf(sValue));
			} else if (element.equals("session.result.words.word.ignoreWord")) {
				word.setIgnoreWord(sValue.equals("true"));
			} else if (element.equals("session.result.words.word.hidden")) {
				word.setHidden(sValue.equals("true"));
			} else if (element.equals("session.result.words.word.score")) {
				word.setScore(Double.valueOf(sValue));
			} else if (element.equals("session.result.words.word.phonemes.phoneme.label")) {
				phoneme.setLabel(sValue);
			} else if (element.equals("session.result.words.word.phonemes.phoneme.status")) {
				// Phoneme status and evaluation use fromString, whose EcException is caught, so an
				// unknown value leaves the field null and parsing goes on.
				try {
					phoneme.setStatus(EcConstants.SpokenPhonemeStatus.fromString(sValue));
				} catch (EcException e) {
					e.printStackTrace();
				}
			} else if (element.equals("session.result.words.word.phonemes.phoneme.evaluation")) {
				try {
					phoneme.setEvaluation(EcConstants.SpokenPhonemeEvaluation.fromString(sValue));
				} catch (EcException e) {
					e.printStackTrace();
				}
			} else if (element.equals("session.request.streamName")) {
				speakResult.request.setStreamName(sValue);
			} else if (element.equals("session.request.sessionLineTimeKey")) {
				speakResult.request.setSessionLineTimeKey(sValue);
			} else if (element.equals("session.request.sessionTimeKey")) {
				speakResult.request.setSessionTimeKey(sValue);
			} else if (element.equals("session.request.sessionTypeID")) {
				speakResult.request.setSessionTypeId(Integer.valueOf(sValue));
			} else if (element.equals("session.request.accountID")) {
				speakResult.request.setAccountId(Integer.valueOf(sValue));
			} else if (element.equals("session.request.dialogID")) {
				speakResult.request.setDialogId(Integer.valueOf(sValue));
			} else if (element.equals("session.request.dialogLineID")) {
				speakResult.request.setDialogLineId(Integer.valueOf(sValue));
			} else if (element.equals("session.request.nativeLanguage")) {
				speakResult.request.setNativeLanguage(sValue);
			} else if (element.equals("session.request.gain")) {
				speakResult.request.setGain(Integer.valueOf(sValue));
			} else if (element.equals("session.request.previousAudioLevelCount")) {
				speakResult.request.setPreviousAudioLevelCount(Integer.valueOf(sValue));
			} else if (element.equals("session.request.previousAverageVoiceLevel")) {
				speakResult.request.setPreviousAverageVoiceLevel(Integer.valueOf(sValue));
			} else if (element.equals("session.server.instance")) {
				speakResult.server.setInstance(sValue);
			} else if (element.equals("session.server.publicDns")) {
				speakResult.server.setPublicDns(sValue);
			} else if (element.equals("session.result.score.status")) {
				speakResult.score.setStatus(EcConstants.SpokenLineStatus.valueOf(sValue));
			} else if (element.equals("session.result.score.warningCode")) {
				speakResult.score.setWarningCode(Integer.valueOf(sValue));
			} else if (element.equals("session.result.score.errorCode")) {
				speakResult.score.setErrorCode(Integer.valueOf(sValue));
			} else if (element.equals("session.result.score.rejectionCode")) {
				speakResult.score.setRejectionCode(Integer.valueOf(sValue));
			} else if (element.equals("session.result.score.linePoints")) {
				speakResult.score.setLinePoints(Integer.valueOf(sValue));
			} else if (element.equals("session.result.score.maxPoints")) {
				speakResult.score.setMaxPoints(Integer.valueOf(sValue));
			} else if (element.equals("session.result.score.lineScore")) {
				speakResult.score.setLineScore(Double.valueOf(sValue));
			}
		} catch (IllegalArgumentException e) {
			// Logs the path and raw text before rethrowing, so the log shows which element broke
			// the parse; NumberFormatException is caught here too, as a subclass.
			Log.e(SpeakResult.class.getSimpleName(), "Error on  " + element + " - " + sValue);
			throw e;
		}
	}
}
