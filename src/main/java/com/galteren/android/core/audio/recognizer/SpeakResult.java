/*
 * Builds a SpeakResult from recognizer XML with a SAX handler. parseXml configures a
 * namespace-aware reader and feeds the stream to DataHandler, which tracks the open elements as
 * one dotted path such as "session.result.words.word.label". Opening an element creates the
 * matching Meta, Request, Server, Result, Score, Word or Phoneme object. Closing one first stores
 * its gathered text in the field chosen by that path, then pops the path and appends a finished
 * Word or Phoneme to its list. The inner classes are non-static, so each is created against the
 * SpeakResult being filled, and parseXml logs and returns null on parser, SAX or I/O errors.
 */
package com.galteren.android.core.audio.recognizer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SpeakResult {
	
	/**
	 * Values come from parseEvaluation, which matches only the exact upper-case names; any other
	 * text yields null instead of a constant.
	 */
	public enum Evaluation {MATCH, DELETION, INSERTION, SUBSTITUTION, PAUSE}
	
	public class Meta {
		public String creator = null;
		public String xmlUrl = null;
		public String dateCreated = null;
	}
	
	public class Request {
		public String streamName = null;
		public String sessionLineTimeKey = null;
		public String sessionTimeKey = null;
		public Integer sessionTypeId = null;
		public Integer accountId = null;
		public Integer dialogId = null;
		public Integer dialogLineId = null;
		public String nativeLanguage = null;
		public Integer gain = null;
		public Integer previousAudioLevelCount = null;
		public Integer previousAverageVoiceLevel = null;
	}
	
	public class Server {
		public String instance = null;
		public String publicDNS = null;
	}
	
	public class Result {
		public Score score = null;
		public List<Word> words = null;
		/**
		 * Starts with an empty list, so words is non-null even when no words element is seen; a
		 * words element replaces this list with a new one.
		 */
		Result() {
			words = new ArrayList<Word>();
		}
		public List<Word> getWords() { return this.words; }
	}

	public class Score {
		public String status = null;
		public Integer warningCode = null;
		public Integer errorCode = null;
		public Integer rejectionCode = null;
		public Integer linePoints = null;
		public Integer maxPoints = null;
		public Double lineScore = null;
	}

	public class Word {
		public String label;
		public String status;
		/**
		 * Stays DELETION until an evaluation element sets it; evaluation text that parseEvaluation
		 * does not recognise sets it to null.
		 */
		public Evaluation evaluation = Evaluation.DELETION;
		public long startTime;
		public long endTime;
		public Integer wordId = null;
		public Integer wordRootId = null;
		public Integer wordInstanceId = null;
		public Integer pronunciationId = null;
		public boolean ignoreWord;
		public boolean hidden;
		/**
		 * Stays null unless the word contains a phonemes element, which creates the list before
		 * any phoneme is appended.
		 */
		public List<Phoneme> phonemes;
		public String toString() {
			// Example: wordId 12, label "cat", status "ok", no root ID and instance 3 give the
			// text Word 12 "cat":ok,wordRootId:null,wordInstanceId:3.
			return new StringBuffer()
			.append(this.getClass().getSimpleName())
			.append(' ')
			.append(this.wordId)
			.append(" \"")
			.append(String.valueOf(this.label))
			.append("\":")
			.append(String.valueOf(this.status))
			.append(",wordRootId:")
			.append(this.wordRootId)
			.append(",wordInstanceId:")
			.append(this.wordInstanceId)
			.toString();
		}
	}
	
	public class Phoneme {
		public String label;
		public String status;
		public Evaluation evaluation;
	}
	
	/**
	 * The match is case-sensitive and the text is not trimmed, so "match" or " MATCH " returns
	 * null, which callers store as is.
	 */
	private static Evaluation parseEvaluation(String evaluation) {
		return evaluation.equals("MATCH") ? Evaluation.MATCH : 
			evaluation.equals("DELETION") ? Evaluation.DELETION :
				evaluation.equals("INSERTION") ? Evaluation.INSERTION :
					evaluation.equals("SUBSTITUTION") ? Evaluation.SUBSTITUTION :
						evaluation.equals("PAUSE") ? Evaluation.PAUSE : null;
	}
	
	/**
	 * Each stays null unless its element appears in the parsed document; responseTime is set only
	 * by callers through setResponseTime.
	 */
	private Meta meta = null;
	private Request request = null;
	private Server server = null;
	private Result result = null;
	private Long responseTime = null;

	public Meta getMeta() { return meta; }
	public Request getRequest() { return request; }
	public void setRequest(Request request) { this.request = request; }
	public Server getServer() { return server; }
	public void setServer(Server server) { this.server = server; }
	/**
	 * Both read through result, which the handler sets only when the document has a session.result
	 * element.
	 */
	public Score getScore() { return this.result.score; }
	public List<Word> getWords() { return this.result.words; }
	public Long getResponseTime() { return this.responseTime; }
	public void setResponseTime( long v ) { this.responseTime = v; }


	/**
	 * One instance serves one parse: startDocument makes a fresh SpeakResult and path stack, and
	 * endDocument drops the stack.
	 */
	private static class DataHandler extends DefaultHandler {
		
		private SpeakResult speakResult = null;
		private StackTrace stackTrace = null;
		/**
		 * The Word and Phoneme currently open; startElement replaces them with new objects and
		 * endElement appends them to the enclosing list.
		 */
		private Word word = null;
		private Phoneme phoneme = null;
		// Text of the current element, gathered over all characters() chunks
		private StringBuilder text = new StringBuilder();

		public SpeakResult getSpeakResult() {
			return this.speakResult;
		}
		
		@Override
		public void startDocument() throws SAXException {
			 this.speakResult = new SpeakResult();
			 this.stackTrace = new StackTrace();
		}
		 
		@Override
		public void endDocument() throws SAXException {
			 // Entries are left only if some start had no matching end; throwing here makes
			 // parseXml log the error and return null.
			 if (!this.stackTrace.isEmpty()) {
				 throw new SAXException("Stack trace is not empty, error in document parsing.");
			 }
			 this.stackTrace = null;
		}
		 
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// Text before a child element would otherwise be mixed with the child's text; clearing
			// here means a parent with children keeps only the text after its last child.
			this.text.setLength(0);
			// push returns the full dotted path, e.g. pushing "score" onto "session.result" gives
			// "session.result.score", and every branch tests that whole path, so a known name
			// under another parent creates nothing.
			String element = this.stackTrace.push(localName);
			if (element.equals("session.meta")) {
				this.speakResult.meta = this.speakResult.new Meta(); 
			} else if (element.equals("session.request")) {
				this.speakResult.request = this.speakResult.new Request();
			} else if (element.equals("session.server")) {
				this.speakResult.server = this.speakResult.new Server();
			} else if (element.equals("session.result")) {
				this.speakResult.result = this.speakResult.new Result();
			} else if (element.equals("session.result.score")) {
				this.speakResult.result.score = this.speakResult.new Score();
			} else if (element.equals("session.result.words")) {
				this.speakResult.result.words = new ArrayList<Word>();
			} else if (element.equals("session.result.words.word")) {
				this.word = this.speakResult.new Word();
			} else if (element.equals("session.result.words.word.phonemes")) {
				// Uses the word opened by the enclosing word element; the phonemes list exists
				// only for words that contain this element.
				this.word.phonemes = new ArrayList<Phoneme>();
			} else if (element.equals("session.result.words.word.phonemes.phoneme")) {
				this.phoneme = this.speakResult.new Phoneme();
			}
		}

		/**
		 * Returns the segment after the last dot: "session.result.score" gives "score".
		 */
		private String getLastElement(String fullName) {
			String[] parts = fullName.split("\\.");
			return parts[parts.length - 1];
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Text is assigned before the pop, while peek in assignText still gives this element's
			// path; an empty element leaves its field unchanged.
			if (this.text.length() > 0) {
				this.assignText(this.text.toString());
			}
			this.text.setLength(0);
			String element = this.stackTrace.pop();
			// The closing local name must equal the last path segment; a mismatch aborts the parse
			// and parseXml returns null.
			if (!localName.equals(this.getLastElement(element)))
				throw new SAXException("Parse error, document not well formed, closing element " + localName + ". Stack: " + element);
			// A word or phoneme is appended only when it closes, after all of its child text has
			// been assigned.
			if (element.equals("session.result.words.word")) {
				this.speakResult.result.words.add(word);
			} else if (element.equals("session.result.words.word.phonemes.phoneme")) {
				this.word.phonemes.add(phoneme);
			}
		}
		 
		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may split one text node over several calls, so chunks are appended rather than
			// assigned.
			this.text.append(ch, start, length);
		}

		private void assignText(String value) {
			// Numeric fields go through Integer.valueOf, Long.parseLong and Double.valueOf.
			// Non-numeric text throws NumberFormatException, which parseXml does not catch.
			// Text is assigned by the innermost path only. Text under unlisted paths is ignored.
			String element = this.stackTrace.peek();
			if (element.equals("session.meta.creator")) {
				this.speakResult.meta.creator = value;
			} else if (element.equals("session.meta.xmlURL")) {
				this.speakResult.meta.xmlUrl = value;
			} else if (element.equals("session.meta.dateCreated")) {
				this.speakResult.meta.dateCreated = value;
			} else if (element.equals("session.result.words.word.label")) {
				this.word.label = value;
			} else if (element.equals("session.result.words.word.status")) {
				this.word.status = value;
			} else if (element.equals("session.result.words.word.evaluation")) {
				this.word.evaluation = SpeakResult.parseEvaluation(value);
			} else if (element.equals("session.result.words.word.startTime")) {
				this.word.startTime = Long.parseLong(value);
			} else if (element.equals("session.result.words.word.endTime")) {
				this.word.endTime = Long.parseLong(value);
			} else if (element.equals("session.result.words.word.wordID")) {
				this.word.wordId = Integer.valueOf(value);
			} else if (element.equals("session.result.words.word.wordRootID")) {
				this.word.wordRootId = Integer.valueOf(value);
			} else if (element.equals("session.result.words.word.wordInstanceID")) {
				this.word.wordInstanceId = Integer.valueOf(value);
			} else if (element.equals("session.result.words.word.pronunciationID")) {
				this.word.pronunciationId = Integer.valueOf(value);
			} else if (element.equals("session.result.words.word.ignoreWord")) {
				// Only the exact text "true" gives true; "TRUE" or padded text gives false.
				this.word.ignoreWord = value.equals("true");
			} else if (element.equals("session.result.words.word.hidden")) {
				this.word.hidden = value.equals("true");
			} else if (element.equals("session.result.words.word.phonemes.phoneme.label")) {
				this.phoneme.label = value;
			} else if (element.equals("session.result.words.word.phonemes.phoneme.status")) {
				this.phoneme.status = value;
			} else if (element.equals("session.result.words.word.phonemes.phoneme.evaluation")) {
				this.phoneme.evaluation = SpeakResult.parseEvaluation(value);
			} else if (element.equals("session.request.streamName")) {
				this.speakResult.request.streamName = value;
			} else if (element.equals("session.request.sessionLineTimeKey")) {
				this.speakResult.request.sessionLineTimeKey = value;
			} else if (element.equals("session.request.sessionTimeKey")) {
				this.speakResult.request.sessionTimeKey = value;
			} else if (element.equals("session.request.sessionTypeID")) {
				this.speakResult.request.sessionTypeId = Integer.valueOf(value);
			} else if (element.equals("session.request.accountID")) {
				this.speakResult.request.accountId = Integer.valueOf(value);
			} else if (element.equals("session.request.dialogID")) {
				this.speakResult.request.dialogId = Integer.valueOf(value);
			} else if (element.equals("session.request.dialogLineID")) {
				this.speakResult.request.dialogLineId = Integer.valueOf(value);
			} else if (element.equals("session.request.nativeLanguage")) {
				this.speakResult.request.nativeLanguage = value;
			} else if (element.equals("session.request.gain")) {
				this.speakResult.request.gain = Integer.valueOf(value);
			} else if (element.equals("session.request.previousAudioLevelCount")) {
				this.speakResult.request.previousAudioLevelCount = Integer.valueOf(value);
			} else if (element.equals("session.request.previousAverageVoiceLevel")) {
				this.speakResult.request.previousAverageVoiceLevel = Integer.valueOf(value);
			} else if (element.equals("session.server.instance")) {
				this.speakResult.server.instance = value;
			} else if (element.equals("session.server.publicDns")) {
				this.speakResult.server.publicDNS = value;
			} else if (element.equals("session.result.score.status")) {
				this.speakResult.result.score.status = value;
			} else if (element.equals("session.result.score.warningCode")) {
				this.speakResult.result.score.warningCode = Integer.valueOf(value);
			} else if (element.equals("session.result.score.errorCode")) {
				this.speakResult.result.score.errorCode = Integer.valueOf(value);
			} else if (element.equals("session.result.score.rejectionCode")) {
				this.speakResult.result.score.rejectionCode = Integer.valueOf(value);
			} else if (element.equals("session.result.score.linePoints")) {
				this.speakResult.result.score.linePoints = Integer.valueOf(value);
			} else if (element.equals("session.result.score.maxPoints")) {
				this.speakResult.result.score.maxPoints = Integer.valueOf(value);
			} else if (element.equals("session.result.score.lineScore")) {
				this.speakResult.result.score.lineScore = Double.valueOf(value);
			}
			
		}
		
		// Each pushed entry is the dotted path of all open elements
		private class StackTrace extends Stack<String> {
			private static final long serialVersionUID = 4097082110523010456L;
			@Override
			public String push(String element) {
				// The root is pushed as its bare name and every later element as the current top,
				// a dot and its name, so peek returns the path of the innermost open element.
				return this.isEmpty() ? super.push(element) : super.push(this.peek() + "." + element);
			}
		}
		
	}	
	
	/**
	 * Returns the filled SpeakResult, or null after logging when the parser cannot be built, the
	 * document is malformed or the stream fails.
	 */
	public static SpeakResult parseXml(InputStream data) {
	 
		SpeakResult result = null;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches elements by their local name, which a parser fills in only
			// when it processes namespaces (Android's parser does by default, others do not).
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
	 
			XMLReader xr = sp.getXMLReader();
			try {
				// With external entities off, the parser does not load outside resources that the
				// document refers to.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support switching these features
			}
	 
			// A new handler per call, because the handler holds the result and path stack of a
			// single parse.
			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);
			
			InputSource input = new InputSource(data);
			xr.parse(input);
	 
			// Reached only when parse returned normally, so result stays null after any caught
			// failure.
			result = dataHandler.getSpeakResult();
			
		} catch (ParserConfigurationException e) {
			Log.e("SpeakResult", "sax parse error", e);
		} catch (SAXException e) {
			Log.e("SpeakResult", "sax error", e);
		} catch (IOException e) {
			Log.e("SpeakResult", "io error", e);
		}
		
		return result;
	
	}

	
}
