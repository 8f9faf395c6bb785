package com.galteren.android.core.data.models;

import android.content.Context;

import com.galteren.android.core.data.db.ReflectionDB;

/**
 * A small vocabulary quiz in the content store, stored the way the loader stores one: the quiz,
 * its root words with their word details and distractors, and an example sentence per word.
 */
public class QuizFixture {

	public static final int QUIZ_ID = 9001;
	/** name, definition, example, distractor definitions (name;definition). */
	static final String[][] WORDS = {
			{ "coffee", "a hot drink made from roasted beans", "I would like a large coffee, please.",
					"tea;a drink made from leaves", "juice;a drink pressed from fruit", "water;a clear liquid" },
			{ "milk", "a white drink that comes from cows", "Would you like milk with that?",
					"cream;the fat part of milk", "sugar;a sweet powder", "honey;sweet food made by bees" },
			{ "large", "big in size", "I would like a large coffee, please.", "small;little in size" },
	};

	/** Stores the quiz and returns the id of the first word's word detail (its QuizWord). */
	public static InternalModels.VocabQuiz store(Context context) {
		ReflectionDB db = ReflectionDB.getInstance(context);
		InternalModels.VocabQuiz quiz = new InternalModels.VocabQuiz();
		quiz.setId(QUIZ_ID);
		db.insert(quiz);
		int id = 100;
		for (String[] w : WORDS) {
			InternalModels.QuizWord word = word(++id, w[0], w[1]);
			db.insert(word);
			InternalModels.RootQuizWord root = new InternalModels.RootQuizWord();
			root.setId(++id);
			root.setTheQuizWordId(word.getId());
			db.insert(root);
			db.addLink(quiz, quiz.getId(), root.getId());
			for (int d = 3; d < w.length; d++) {
				String[] nd = w[d].split(";");
				InternalModels.QuizWord distractor = word(++id, nd[0], nd[1]);
				db.insert(distractor);
				db.addLink(root, root.getId(), distractor.getId());
			}
			InternalModels.QuizExampleList list = new InternalModels.QuizExampleList();
			list.setId(root.getId());
			db.insert(list);
			InternalModels.QuizExample example = new InternalModels.QuizExample();
			example.setId(++id);
			example.setText(w[2]);
			db.insert(example);
			db.addLink(list, list.getId(), example.getId());
			InternalModels.QuizExampleWordOrthogrophy ortho = new InternalModels.QuizExampleWordOrthogrophy();
			ortho.setId(root.getId());
			ortho.setExampleId(example.getId());
			ortho.setName(w[0]);
			db.insert(ortho);
		}
		return (InternalModels.VocabQuiz) db.retrieveById(InternalModels.VocabQuiz.class, QUIZ_ID);
	}

	private static InternalModels.QuizWord word(int id, String name, String definition) {
		InternalModels.QuizWord word = new InternalModels.QuizWord();
		word.setId(id);
		word.setName(name);
		word.setDescription(definition);
		word.setPartOfSpeech("noun");
		word.setAudioURL("http://127.0.0.1:9082/audio/" + name + ".mp3");
		return word;
	}
}
