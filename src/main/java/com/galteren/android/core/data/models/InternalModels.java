/*
 * Nested model classes that are loaded and saved through ReflectionDB, plus string keys for
 * progress and status values. Classes with children call setChildClass in their constructors so
 * AbstractModel.getChildren knows which type to load for each linked id. Line instead loads its
 * words with a lineId filter. VocabQuiz keeps its pending root word ids as one semicolon-joined
 * string plus a started flag, and saves itself after each change. RootQuizWord reaches its
 * distractors, its example list (stored under its own id) and its QuizWord detail.
 */
package com.galteren.android.core.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.events.EventQueue;
import com.galteren.android.core.util.ECStringUtils;

import java.util.LinkedList;
import java.util.List;

public class InternalModels
{

	/**
	 * The name starts as an empty string rather than null.
	 */
	public static class ProgressEntry extends AbstractNameModel
	{

		private String objectType;

		private int objectId;

		private String progressDetail;
		
		public ProgressEntry()
		{
			setName("");
		}

		public String getObjectType()
		{
			return objectType;
		}

		void setObjectType(String objectType)
		{
			this.objectType = objectType;
		}

		public int getObjectId()
		{
			return objectId;
		}

		void setObjectId(int objectId)
		{
			this.objectId = objectId;
		}

		public String getProgressDetail()
		{
			return progressDetail;
		}

		void setProgressDetail(String progressDetail)
		{
			this.progressDetail = progressDetail;
		}
	}

	public static class Line extends AbstractTextModel
	{

		/**
		 * These constants are progress keys. In this file only SPEAK_LINE_SCORE_PROGRESS_NAME is
		 * read, by the grade methods.
		 */
		public static final String LEARN_STATE_PROGRESS_NAME = "LineLearnState";
		public static final String WATCH_STATE_PROGRESS_NAME = "LineWatchState";
		
		public static final String SPEAK_STATUS_PROGRESS_NAME = "LineSpeakStatus";
		public static final String SPEAK_POINTS_PROGRESS_NAME = "LineSpeakPoints";
		public static final String SPEAK_MAX_POINTS_PROGRESS_NAME = "LineMaxSpeakPoints";
		public static final String SPEAK_LINE_SCORE_PROGRESS_NAME = "LineSpeakLineScore";

		private int startTime, endTime, characterId, audioStart, audioEnd;
		
		/**
		 * Public and mutable; starts as an empty list for each Line.
		 */
		public List<Integer> featuredWords = new LinkedList<Integer>();

		private String translation;


		public Line()
		{
			super();
			setChildClass(LineWord.class);
		}


		public int getStartTime()
		{
			return startTime;
		}

		void setStartTime(int startTime)
		{
			this.startTime = startTime;
		}

		public int getEndTime()
		{
			return endTime;
		}

		void setEndTime(int endTime)
		{
			this.endTime = endTime;
		}

		public int getCharacterId()
		{
			return characterId;
		}

		public void setCharacterId(int characterId)
		{
			this.characterId = characterId;
		}

		/**
		 * Fills the same children field that AbstractModel.getChildren uses. Whichever method runs
		 * first decides the cached contents until invalidateChildren is called.
		 */
		public List<AbstractModel> getWords(Context _context)
		{
			
			ReflectionDB db = ReflectionDB.getInstance(_context);
			// first see if we have anything for the children of this node cached already
			if(children == null)
			{	
				List<AbstractModel> localChildren = new LinkedList<AbstractModel>();
				children = new LinkedList<AbstractModel>();
				// Selects LineWord rows whose lineId equals this line's id, with the id passed as
				// a string.
				List<LineWord> lineWordList = db.retrieveAllFiltered(LineWord.class,"lineId",
						Integer.toString(getId() ), "id");

				for (AbstractModel model: lineWordList)
					localChildren.add (model);
				// The field is reassigned only after the copy loop finishes, so it ends up holding
				// every retrieved LineWord.
				children = localChildren; // now set the live variable
			}
			return children;
		}

		public String getTranslation()
		{
			return translation;
		}

		void setTranslation(String translation)
		{
			this.translation = translation;
		}

		/**
		 * Parses the stored score with Double.valueOf, so "0.75" gives 0.75. Any exception, such
		 * as a missing value or non-numeric text, leaves the grade at 0.
		 */
		@Override
		double getNumericGrade(Context ctx)
		{
			double grade = 0;
			try {
				grade = Double.valueOf(
						Progress.getProgress(ctx, this,SPEAK_LINE_SCORE_PROGRESS_NAME));
			} catch (Exception wtf) {

			}
			return grade;
		}
		
		/**
		 * Same parse and fallback to 0, but reads through the database handles the caller
		 * supplies.
		 */
		@Override
		double getNumericGrade(Context ctx, SQLiteDatabase db,
				ReflectionDB reflectionDB) {
			double grade = 0;
			try {
				grade = Double.valueOf(
						Progress.getProgress(ctx, db, reflectionDB,
								this, SPEAK_LINE_SCORE_PROGRESS_NAME));
			} catch (Exception wtf) {

			}
			return grade;

		}

		public int getAudioStart()
		{
			return audioStart;
		}


		void setAudioStart(int audioStart)
		{
			this.audioStart = audioStart;
		}


		public int getAudioEnd()
		{
			return audioEnd;
		}


		void setAudioEnd(int audioEnd)
		{
			this.audioEnd = audioEnd;
		}
	}


	public static class LineWord extends AbstractModel
	{
		public static final String START_TIME_PROGRESS_NAME = "StartTime";
		public static final String END_TIME_PROGRESS_NAME = "EndTime";
		public static final String LEARN_PROGRESS_NAME = "LearnProgress";
		public static final String SPEAK_PROGRESS_NAME = "SpeakProgress";

		/**
		 * This is the column that Line.getWords filters on.
		 */
		int lineId;
		int baseWordId;//base word is the actuall phrase
		int rootWordId;//the root word can be matched to a series of baseWords
		
		int startTime;
		int endTime;
		
		String learnModeInput;

		public int getBaseWordId()
		{
			return baseWordId;
		}

		void setBaseWordId(int baseWordId)
		{
			this.baseWordId = baseWordId;
		}

		public int getRootWordId()
		{
			return rootWordId;
		}

		void setRootWordId(int rootWordId)
		{
			this.rootWordId = rootWordId;
		}


		public int getStartTime()
		{
			return startTime;
		}

		void setStartTime(int startTime)
		{
			this.startTime = startTime;
		}

		public int getEndTime()
		{
			return endTime;
		}

		void setEndTime(int endTime)
		{
			this.endTime = endTime;
		}

		public int getLineId()
		{
			return lineId;
		}

		void setLineId(int lineId)
		{
			this.lineId = lineId;
		}

		public String getLearnModeInput()
		{
			return learnModeInput;
		}

		public void setLearnModeInput(String learnModeInput)
		{
			this.learnModeInput = learnModeInput;
		}

	}


	/**
	 * state holds root word ids joined by ';', and started is 1 or 0. Each mutator saves through
	 * updateById and only prints a failure, so the in-memory value may not be stored.
	 */
	public static class VocabQuiz extends AbstractModel
	{

		public static final String COMPLETED_BUCKETS = "UserBucketCount";
		public static final String TOTAL_BUCKETS = "TotalBucketCount";

		private String state; // all the words we have left to do
		private int started = 0;

		public VocabQuiz()
		{
			super();
			this.setChildClass(RootQuizWord.class);
		}

		/**
		 * Sets started to 1 before the write, so the flag stays set in memory even if the save
		 * fails.
		 */
		public void flagAsStarted(Context c)
		{
			started = 1;
			try
			{
				ReflectionDB.getInstance(c).updateById(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void setWordsToQuiz(int[] rootWordsToQuiz,Context c)
		{
			// An empty array returns early, leaving the previous state and the database row
			// unchanged.
			if(rootWordsToQuiz.length == 0)
				return;
			StringBuffer sb = new StringBuffer(rootWordsToQuiz.length*4);
			boolean alreadyInserted = false;
			// A separator goes before every element except the first, so {12, 7, 40} becomes
			// "12;7;40".
			for (int i: rootWordsToQuiz)
			{
				if (alreadyInserted)
					sb.append(';');
				else
					alreadyInserted=true;
				sb.append(i);
			}
			state = sb.toString();
			try
			{
				ReflectionDB db = ReflectionDB.getInstance(c);
				db.updateById(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Clears both the word list and the flag, so isInProgress returns false afterwards.
		 */
		public void end(Context c)
		{
			state = null;
			started = 0;
			try
			{
				ReflectionDB db = ReflectionDB.getInstance(c);
				db.updateById(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Both conditions are needed: setWordsToQuiz alone is not enough without flagAsStarted.
		 */
		public boolean isInProgress()
		{
			return isStarted() &&
			state != null && state.length() > 0;
		}

		public boolean isStarted()
		{
			return started == 1;
		}

		public int[] getRootWordIdsInCurrentQuiz()
		{
			int[] quizWords;
			if(state == null || state.length() == 0)
				return new int[0];

			// String.split drops trailing empty strings, so "3;5;" gives two ids. An inner blank
			// stays, so "3;;5" gives {3, 0, 5}. A non-numeric segment throws
			// NumberFormatException.
			String[] ints = state.split(";");
			quizWords = new int[ints.length];
			for(int i = 0; i < quizWords.length; ++i)
			{
				String s = ints[i];
				if (s.length()==0)
				{
					// denote a blank
				}
				else
					quizWords[i] = Integer.valueOf(s);
			}


			return quizWords;
		}

		/**
		 * Cached via AbstractModel.getChildren and loaded as RootQuizWord.
		 */
		public List<AbstractModel> getRootQuizWords(Context ctx)
		{
			return this.getChildren(ctx);
		}

	}


	/**
	 * Its linked children, loaded as QuizWord, serve as the distractors. theQuizWord holds the id
	 * of its own QuizWord detail.
	 */
	public static class RootQuizWord
	extends AbstractModel
	{
		public static final String MATCH_MODE_PROGRESS = "MatchModeProgress";
		public static final String REVERSE_MATCH_MODE_PROGRESS = "ReverseMatchModeProgress";

		private int theQuizWord;

		void setTheQuizWordId(int theQuizWord)
		{
			this.theQuizWord = theQuizWord;
		}

		public RootQuizWord()
		{
			super();
			this.setChildClass(QuizWord.class);
		}

		public List<AbstractModel> getDistractors(Context context)
		{
			return this.getChildren(context);
		}

		public List<AbstractModel> getExamples(Context context)
		{
			ReflectionDB db = ReflectionDB.getInstance(context);
			// Expects a QuizExampleList row with the same id as this root word. The cast relies on
			// retrieveById returning that type.
			QuizExampleList qel =
				(QuizExampleList)db.retrieveById(QuizExampleList.class, this.getId());

			return qel.getChildren(context);
		}

		public QuizWord getWordDetail(Context context)
		{
			// Uses the id given to setTheQuizWordId, which is 0 until it is set.
			return (QuizWord) ReflectionDB.getInstance(context).
			retrieveById(QuizWord.class, theQuizWord);
		}
	}


	public static class QuizExample extends Line
	{

		public QuizExample()
		{
			// Runs after the Line constructor, clearing the LineWord child class set there.
			setChildClass(null);
		}

		/**
		 * We use the root word because only it can tell us the synonyms we are looking for.
		 */
		public String getOrthogrophy(Context ctx,RootQuizWord rqw)
		{
			// Finds a row whose id equals the root word's id and whose exampleId equals this
			// example's id. The first row's name wins; with no rows, it falls back to the QuizWord
			// name.
			List<QuizExampleWordOrthogrophy> list =
				ReflectionDB.getInstance(ctx).retrieveAll(QuizExampleWordOrthogrophy.class,
						new String[] { "id", "exampleId" }, new String[] { "" + rqw.getId(),
						"" + this.getId() }, null,false);
			if (list == null || list.size() == 0)
			{
				// we don't have the pretty name, use the plain.
				return rqw.getWordDetail(ctx).getName();
			}
			return list.get(0).getName();
		}

	}

	public static class QuizExampleList extends AbstractModel
	{

		public QuizExampleList()
		{
			super();
			// The children are loaded as QuizExample, which RootQuizWord.getExamples returns.
			setChildClass(QuizExample.class);
		}

	}

	public static class QuizExampleWordOrthogrophy extends AbstractNameModel
	{

		/**
		 * Matched against the example's id in QuizExample.getOrthogrophy.
		 */
		private int exampleId;

		void setExampleId(int exampleId)
		{
			this.exampleId = exampleId;
		}
	}

	public static class BaseWord extends AbstractNameDescModel
	{

		int wordDefinitionId;

		int wordRootId;

		int wordHeadId;

		int wordInstanceId;

		private String pronunciation;

		private String partOfSpeech;

		private String audioURL;

		public int getWordDefinitionId()
		{
			return wordDefinitionId;
		}

		void setWordDefinitionId(int baseLineId)
		{
			this.wordDefinitionId = baseLineId;
		}

		public int getWordRootId()
		{
			return wordRootId;
		}

		void setWordRootId(int rootLineId)
		{
			this.wordRootId = rootLineId;
		}

		public int getWordHeadId()
		{
			return wordHeadId;
		}

		void setWordHeadId(int morphLineId)
		{
			this.wordHeadId = morphLineId;
		}

		public int getWordInstanceId()
		{
			return wordInstanceId;
		}

		void setWordInstanceId(int wordInstanceId)
		{
			this.wordInstanceId = wordInstanceId;
		}

		public String getPronunciation()
		{
			return pronunciation;
		}

		void setPronunciation(String pronunciation)
		{
			this.pronunciation = pronunciation;
		}

		public String getPartOfSpeech()
		{
			return partOfSpeech;
		}

		void setPartOfSpeech(String partOfSpeech)
		{
			this.partOfSpeech = partOfSpeech;
		}

		public String getAudioURL()
		{
			return audioURL;
		}


		void setAudioURL(String audioURL)
		{

			this.audioURL = audioURL;
		}
	}

	public static class QuizWord extends BaseWord
	{

		private WordState wordState;

		public WordState getWordState()
		{
			return wordState;
		}

		public void setWordState(WordState wordState)
		{
			this.wordState = wordState;
		}
	}

	/**
	 * Per-word quiz state. Per the javadoc, favorite and known hold 1 or 0, and the dates are kept
	 * as strings.
	 */
	public static class WordState extends AbstractModel
	{
		private int favorite;
		private int known;
		private int bucket;
		private String readyDate;
		private int matchMode;
		private String matchModeDate;

		private int reverseMatchMode;
		private String reverseMatchModeDate;

		/**
		 * Is wordRoot Favorite
		 * @return favorite - 1 if WordRoot is a favorite, 0 if it's not
		 */
		public int isFavorite()
		{
			return favorite;
		}

		public void setFavorite(int favorite)
		{
			this.favorite = favorite;
		}

		/**
		 * Is the user known for this word
		 * @return known - 1 if the user knows this word, 0 if they don't
		 */
		public int isKnown()
		{
			return known;
		}

		public void setKnown(int known)
		{
			this.known = known;
		}

		public int getBucket()
		{
			return bucket;
		}

		public void setBucket(int bucket)
		{
			this.bucket = bucket;
		}


		public String getReadyDate()
		{
			return readyDate;
		}

		public void setReadyDate(String readyDate)
		{
			this.readyDate = readyDate;
		}

		/**
		 * Asks EventQueue whether a local sleep is forced for this word, then runs the full check.
		 */
		public static boolean isReadyToQuiz(Context ctx, int wordId, String readyDate) {
			return isReadyToQuiz(ctx, wordId, readyDate, EventQueue.shouldForceLocalSleepOnWord(ctx, wordId));
		}
		public static boolean isReadyToQuiz(Context ctx, int wordId, String readyDate, boolean forceSleepingFromEvents)
		{
			// A forced sleep returns false without looking at the date. Otherwise readyDate is
			// checked against a pattern with a literal T, milliseconds and a literal Z.
			if (forceSleepingFromEvents) return false;
			return ECStringUtils.isReadyToQuiz(ctx, readyDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		}

		public int getMatchMode() {
			return matchMode;
		}

		public void setMatchMode(int matchMode) {
			this.matchMode = matchMode;
		}

		public int getReverseMatchMode() {
			return reverseMatchMode;
		}

		public void setReverseMatchMode(int reverseMatchMode) {
			this.reverseMatchMode = reverseMatchMode;
		}

		public String getMatchModeDate() {
			return matchModeDate;
		}

		public void setMatchModeDate(String matchModeDate) {
			this.matchModeDate = matchModeDate;
		}

		public String getReverseMatchModeDate() {
			return reverseMatchModeDate;
		}

		public void setReverseMatchModeDate(String reverseMatchModeDate) {
			this.reverseMatchModeDate = reverseMatchModeDate;
		}

	}

	public static class Fraction extends AbstractNameModel
	{

		int numerator;
		int denominator;

		/**
		 * Both parts start at 0, so callers must check the denominator before dividing.
		 */
		public Fraction()
		{
			numerator = 0;
			denominator = 0;
		}

		public int getNumerator()
		{
			return numerator;
		}

		void setNumerator(int numerator)
		{
			this.numerator = numerator;
		}

		public int getDenominator()
		{
			return denominator;
		}

		void setDenominator(int denominator)
		{
			this.denominator = denominator;
		}
	}

	/**
	 * Not an AbstractModel, so it has no id and uses Object equality. toString joins the fields
	 * with tabs, for example "FeaturedWord\tA:3\tL:10\tWR:42".
	 */
	public static class FeaturedWord {


		int activityId;
		int lineId;
		int wordRootId;

		public FeaturedWord() {
			super();

		}


		@Override
		public String toString () {
			return new StringBuilder(FeaturedWord.class.getSimpleName())
			.append("\tA:").append(activityId)
			.append("\tL:").append(lineId)
			.append("\tWR:").append(wordRootId).toString();
		}


		public int getActivityId() {
			return activityId;
		}

		void setActivityId(int activityId) {
			this.activityId = activityId;
		}

		public int getLineId() {
			return lineId;
		}

		void setLineId(int lineId) {
			this.lineId = lineId;
		}

		public int getWordRootId() {
			return wordRootId;
		}

		void setWordRootId(int wordId) {
			this.wordRootId = wordId;
		}


	}
	
	/**
	 * Starts in PENDING status, with refId and knownId at -1 until set. knownId has a setter but
	 * no getter.
	 */
	public static class EventLogEntry extends AbstractModel {
		public static final String PENDING = "pending";
		public static final String RETRY = "retry";
		private String json;
		private String status;
		private int refId;
		private int knownId;
		
		public EventLogEntry() {
			super();
			this.status = PENDING;
			refId = -1;
			knownId = -1;
		}
		
		public String getJson() {
			return json;
		}
		void setJson(String json) {
			this.json = json;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public int getRefId() {
			return this.refId;
		}
		void setRefId(int refId) {
			this.refId = refId;
		}
		void setKnownId(int knownId) {
			this.knownId = knownId;
		}

	}
	
	/**
	 * Same PENDING start and -1 refId as EventLogEntry, without knownId. Its status constants hold
	 * the same strings as EventLogEntry's.
	 */
	public static class ProgressEventLogEntry extends AbstractModel {
		public static final String PENDING = "pending";
		public static final String RETRY = "retry";
		private String json;
		private String status;
		private int refId;
		
		public ProgressEventLogEntry () {
			super();
			this.status = PENDING;
			refId = -1;
		}
		public String getJson() {
			return json;
		}
		void setJson(String json) {
			this.json = json;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public int getRefId() {
			return refId;
		}
		void setRefId(int refId) {
			this.refId = refId;
		}
	}

	/**
	 * Matches the "id" column name used in the queries above.
	 */
	public static final String ID_KEY = "id";
}
