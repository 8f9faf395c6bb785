/*
 * Builds a SpeakResult from SAX events. Each start tag pushes its dot-joined path onto the
 * StackTrace, and that path, not the bare tag name, decides what to create. Meta, request, server,
 * score and the word list are replaced when their element opens, while a word or phoneme is built
 * in a field and appended to its parent list when its end tag closes. Leaf text is gathered by
 * characters and written to the matching field in assignText just before the element's path is
 * popped. startDocument must run before any other callback, since it creates both the result and
 * the stack.
 */
package com.galteren.android.core.speakresult;

import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML PARSING USING SAX
 *
 */
class SpeakResultXmlParser extends DefaultHandler
{
	

	// Result from parsing
	private SpeakResult speakResult = null;

	// Running trace of start elements
	private StackTrace stackTrace = null;

	/**
	 * Word and phoneme being filled; they stay set after being appended and are replaced at the
	 * next word or phoneme start tag.
	 */
	private SpeakResultWord word = null;
	private SpeakResultPhoneme phoneme = null;
	// Text of the current element, gathered over all characters() chunks
	private StringBuilder text = new StringBuilder();

	/**
	 * Returns the object built by the most recent parse, or null before any document has started.
	 */
	public SpeakResult getSpeakResult() {
		return speakResult;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A new result per document lets one handler instance parse several documents in turn.
		this.speakResult = new SpeakResult();
		this.stackTrace = new StackTrace();
	}

	@Override
	public void endDocument() throws SAXException {
		// A path left on the stack means a start tag had no matching end tag by document end.
		if (!stackTrace.isEmpty()) {
			throw new SAXException("Stack trace is not empty, error in document parsing.");
		}
		this.stackTrace = null;
	}

	@Override
	public void startElement(String namespaceURI, String localName, 
			String qName, Attributes atts) throws SAXException {
		// Clearing here drops any text that came before a child inside its parent, so only leaf
		// elements, whose text follows their own start tag, end up with a value.
		text.setLength(0);
		// For example, a score tag inside session and result pushes and returns
		// "session.result.score".
		String element = stackTrace.push(localName);
		if (element.equals("session.meta")) {
			speakResult.meta = new SpeakResultMeta();
		}
		else if (element.equals("session.request")) {
			speakResult.request = new SpeakResultRequest();
		}
		else if (element.equals("session.server")) {
			speakResult.server = new SpeakResultServer();
		}
		else if (element.equals("session.result.score")) {
			speakResult.score = new SpeakResultScore();
		}
		else if (element.equals("session.result.words")) {
			// Replaces the list made by the SpeakResult constructor, so a words element yields
			// exactly the words inside it.
			speakResult.words = new ArrayList<SpeakResultWord>();
		}
		else if (element.equals("session.result.words.word")) {
			word = new SpeakResultWord();
		}
		else if (element.equals("session.result.words.word.phonemes")) {
			// Phoneme end tags add to this list, so a phoneme must sit inside the phonemes element
			// of a word.
			word.setPhonemes(new ArrayList<SpeakResultPhoneme>());
		}
		else if (element.equals("session.result.words.word.phonemes.phoneme")) {
			phoneme = new SpeakResultPhoneme();
		}

	}

	/**
	 * Returns the text after the last dot; for example "session.result.score" gives "score".
	 */
	private String getLastElement(String s) {
		String[] sa = s.split("\\.");
		return sa[sa.length-1];
	}
	@Override
	public void endElement(String namespaceURI, String localName, 
			String qName) throws SAXException {
		// Runs before the pop so assignText can peek the closing element's own path; empty text is
		// skipped, leaving the field as it was.
		if (text.length() > 0) {
			assignText(text.toString());
		}
		text.setLength(0);
		String element = stackTrace.pop();
		// The popped path must end with the closing tag's name; otherwise the tags were nested
		// wrongly.
		if (!localName.equals(getLastElement(element))) {
			throw new SAXException("Parse error, document not well formed, closing element " + 
					localName + ". Stack: " + element);
		}
		if (element.equals("session.result.words.word")) {
			// The word goes into the list at its end tag, after all its child fields and phonemes
			// have been set.
			speakResult.words.add(word);
		}
		else if (element.equals("session.result.words.word.phonemes.phoneme")) {
			word.getPhonemes().add(phoneme);
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may deliver one text node in several calls; the chunks are joined and assigned when
		// the element closes.
		text.append(ch, start, length);
	}

	private void assignText(String sValue) {

		// Path of the element being closed, since endElement calls this before popping.
		String element = stackTrace.peek();
		try {

			if (element.equals("session.meta.creator")) {
				speakResult.meta.setCreator(sValue);
			}
			else if(element.equals("session.meta.xmlURL")) {
				speakResult.meta.setXmlUrl(sValue);
			}
			else if(element.equals("session.meta.dateCreated")) {
				speakResult.meta.setDateCreated(sValue);
			}
			else if (element.equals("session.result.words.word.label")) {
				word.setLabel(sValue);
			}
			else if (element.equals("session.result.words.word.status")) {
				// Enum valueOf needs the exact constant name and throws IllegalArgumentException
				// for anything else.
				word.setStatus(EcConstants.SpokenWordStatus.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.evaluation")) {
				word.setEvaluation(EcConstants.SpokenWordEvaluation.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.startTime")) {
				// Number parsing throws NumberFormatException, a subclass of
				// IllegalArgumentException, so bad numbers reach the catch below.
				word.setStartTime(Long.parseLong(sValue));
			}
			else if (element.equals("session.result.words.word.endTime")) {
				word.setEndTime(Long.parseLong(sValue));
			}
			else if (element.equals("session.result.words.word.wordID")) {
				word.setWordId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.wordRootID")) {
				word.setWordRootId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.wordInstanceID")) {
				word.setWordInstanceId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.pronunciationID")) {
				word.setPronunciationId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.ignoreWord")) {
				// Only the exact text "true" gives true; any other value, such as "True" or "1",
				// gives false.
				word.setIgnoreWord(sValue.equals("true"));
			}
			else if (element.equals("session.result.words.word.hidden")) {
				word.setHidden(sValue.equals("true"));
			}
			else if (element.equals("session.result.words.word.score")) {
				word.setScore(Double.valueOf(sValue));
			}
			else if (element.equals("session.result.words.word.phonemes.phoneme.label")) {
				phoneme.setLabel(sValue);
			}
			else if (element.equals("session.result.words.word.phonemes.phoneme.status")) {
				try {
					// Unlike the other fields, an unknown phoneme status or evaluation is only
					// printed; the phoneme keeps its earlier value and parsing continues.
					phoneme.setStatus(EcConstants.SpokenPhonemeStatus.fromString(sValue));
				} catch (EcException e) {
					e.printStackTrace();
				}
			}
			else if (element.equals("session.result.words.word.phonemes.phoneme.evaluation")) {
				try {
					phoneme.setEvaluation(EcConstants.SpokenPhonemeEvaluation.fromString(sValue));
				} catch (EcException e) {
					e.printStackTrace();
				}
			}
			else if (element.equals("session.request.streamName")) {
				speakResult.request.setStreamName(sValue);
			}
			else if (element.equals("session.request.sessionLineTimeKey")) {
				speakResult.request.setSessionLineTimeKey(sValue);
			}
			else if (element.equals("session.request.sessionTimeKey")) {
				speakResult.request.setSessionTimeKey(sValue);
			}
			else if (element.equals("session.request.sessionTypeID")) {
				speakResult.request.setSessionTypeId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.request.accountID")) {
				speakResult.request.setAccountId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.request.dialogID")) {
				speakResult.request.setDialogId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.request.dialogLineID")) {
				speakResult.request.setDialogLineId(Integer.valueOf(sValue));
			}
			else if (element.equals("session.request.nativeLanguage")) {
				speakResult.request.setNativeLanguage(sValue);
			}
			else if (element.equals("session.request.gain")) {
				speakResult.request.setGain(Integer.valueOf(sValue));
			}
			else if (element.equals("session.request.previousAudioLevelCount")) {
				speakResult.request.setPreviousAudioLevelCount(Integer.valueOf(sValue));
			}
			else if (element.equals("session.request.previousAverageVoiceLevel")) {
				speakResult.request.setPreviousAverageVoiceLevel(Integer.valueOf(sValue));
			}
			else if (element.equals("session.server.instance")) {
				speakResult.server.setInstance(sValue);
			}
			else if (element.equals("session.server.publicDns")) {
				speakResult.server.setPublicDns(sValue);
			}
			else if (element.equals("session.result.score.status")) {
				speakResult.score.setStatus(EcConstants.SpokenLineStatus.valueOf(sValue));
			}
			else if (element.equals("session.result.score.warningCode")) {
				speakResult.score.setWarningCode(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.score.errorCode")) {
				speakResult.score.setErrorCode(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.score.rejectionCode")) {
				speakResult.score.setRejectionCode(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.score.linePoints")) {
				speakResult.score.setLinePoints(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.score.maxPoints")) {
				speakResult.score.setMaxPoints(Integer.valueOf(sValue));
			}
			else if (element.equals("session.result.score.lineScore")) {
				speakResult.score.setLineScore(Double.valueOf(sValue));
			}
		} catch (IllegalArgumentException e) {
			// Logs the path and raw text, then rethrows, so the whole parse stops.
			Log.e(SpeakResult.class.getSimpleName(), 
					"Error on  " + element + " - " + sValue);
			throw e;
		}

	}

	// Stack whose entries are the dot-joined path of the open elements
	private class StackTrace extends Stack<String> {
		private static final long serialVersionUID = 4097082110523010456L;
		/**
		 * Returns the pushed path: the bare name on an empty stack, otherwise the top path plus a
		 * dot and the name.
		 */
		public String push(String element) {
			return isEmpty() ? super.push(element) :
				super.push( peek() +"." + element);
		}
	}

}
