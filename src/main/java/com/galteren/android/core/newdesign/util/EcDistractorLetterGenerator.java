package com.galteren.android.core.newdesign.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Get rule-breaking distractor letters for a given input word:
 * <ul>
 * <li> Rules are applied in random order; </li>
 * <li> The comparison of letters from input word is performed
 * ignoring case; </li>
 * <li> The only mandatory condition for return value of
 * generateDistractorLetters() is that it can't contain (in any case)
 * any of the letters in the word passed in; </li>
 * </ul>
 */
public class EcDistractorLetterGenerator {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * At most 3 distractor letters come from rules, and random letters are added only when fewer
     * than 2 were found.
     */
    private static final int DISTRACTOR_MAXIMUM = 3;

    private static final int DISTRACTOR_MINIMUM = 2;

    /**
     * Each rule pairs two letters that are easily confused; if the word contains exactly one of a
     * pair, the other letter becomes a distractor.
     */
    private enum Rule {
        CK_RULE,
        EA_RULE,
        ZS_RULE,
        YI_RULE,
        LR_RULE,
        BV_RULE
    }

    /**
     * Generate max 3 distractor letters for the input String
     * @param word The input word string
     * @return A String composed of rule-breaking and/or random letters.
     *
     * The output is composed of the following:
     * <ul>
     * <li> up to 3 rule-breaking letters out of input string </li>
     * <li> random distractor letters not part of input string, added when fewer than 2
     * rule-breaking letters were found </li>
     * </ul>
     *
     * If fewer than 3 letters of the alphabet are missing from the input string,
     * those missing letters are returned as they are (possibly an empty String).
     */
    public String generateDistractorLetters(final String word) {

        StringBuffer localDistractors = new StringBuffer();

        //Gather all letters that are not in word; possible candidates for distractor letters
        String letterCandidates = this.getDistractorCandidates(word, LETTERS);

        //Below 3, not worth doing anything else.
        if (letterCandidates.length() >= DISTRACTOR_MAXIMUM) {

            //Gather all rules in Rule into ArrayList
            List<Rule> rules = new ArrayList<Rule>();
            // The list is rebuilt on every call so each rule is used at most once per word,
            // because applied rules are removed from it.
            for (Rule rule: Rule.values()) {
                rules.add(rule);
            }

            //WHILE there still are rules to be applied
            // AND we haven't generated 3 localDistractors yet
            // CONTINUE applying rules to generate new localDistractor
            while (rules.size() > 0 && localDistractors.length() < DISTRACTOR_MAXIMUM) {

                //Randomly select rule to be applied
                final int index = new Random().nextInt(rules.size());

                //Apply the selected rule and store its result
                localDistractors.append(applyRule(rules.get(index), word));

                //Remove the rule we just applied
                rules.remove(index);
            }

            //Check if we need to extend proposed distractors
            if (localDistractors.length() < DISTRACTOR_MINIMUM) {

                //Randomly select one or more letters from all possible candidates
                localDistractors.append(getRandomLetters(letterCandidates, localDistractors.toString(), DISTRACTOR_MINIMUM));
            }

            //Get String representation of accumulated distractors
            return localDistractors.toString();
        }

        // Fewer than 3 candidates are returned unchanged; a word containing every letter gives an
        // empty String.
        return letterCandidates;
    }

    /**
     * Gather all letters in EcDistractorLetterGenerator.LETTERS that are not part of
     * word String
     * @param word The input word String
     * @param letters A String of all possible letters
     * @return A String representation of all letters in String letters that
     *  are not part of word
     */
    private String getDistractorCandidates(final String word, final String letters) {

        //We'll remove all letter from word from possible candidates list
        String letterCandidates = letters;

        //Upper-case letters of the word
        char[] wordLetters = word.toUpperCase(Locale.US).toCharArray();

        //FOR EVERY letter of word, remove corresponding letter candidate from all possible candidates
        for (int i = 0; i < word.length(); i++) {
            // Only characters that appear in LETTERS are removed, so digits and punctuation in the
            // word have no effect.
            String letter = String.valueOf(wordLetters[i]);
            if (letterCandidates.contains(letter)) {
                letterCandidates = letterCandidates.replace(letter, "");
            }
        }
        return letterCandidates;
    }

    /**
     * Get a string of random letters from a source letter String that are not part of
     * an exclusion letters String
     * @param source A String from which we select random letters
     * @param exclusion A String representation of letters that should not be taken into account
     * @param max Maximum number of letters to pick
     * @return The generated string
     */
    private String getRandomLetters(final String source, final String exclusion, final int max) {

        // A letter that is already a rule distractor is skipped, and it is removed from src either
        // way. This keeps the loop finite and the letters unique, but the result can be shorter
        // than max.
        StringBuffer accumulatedLetters = new StringBuffer();

        //Remaining source letters
        String src = source;

        //AS LONG AS there are source letters left AND we don't have max letters yet
        //  keep randomly picking out letters
        while (accumulatedLetters.length() < max && src.length() > 0) {

            //Randomly pick out a letter
            final String letter = String.valueOf(src.charAt(new Random().nextInt(src.length())));

            //UNLESS its part of the excludables letters
            // append it
            if (!exclusion.contains(letter)) {
                // At most max letters are added here, so with one rule distractor the total can
                // reach 3.
                accumulatedLetters.append(letter);
            }

            //Remove picked up letter from source String
            src = src.replace(letter, "");
        }
        return accumulatedLetters.toString();
    }

    /**
     * Apply rule to letter to break it
     * @param rule The rule to apply
     * @param word The input word to which the rule is to be applied
     * @return String representation of the rule applied
     */
    private String applyRule(final Rule rule, final String word) {

        // The word is upper-cased so that rule letters match regardless of case, as the class
        // contract requires.
        final String w = word.toUpperCase(Locale.US);

        switch (rule) {
            case CK_RULE:
                return this.getUnavailableLetterCounterpart(w, "C", "K");

            case EA_RULE:
                return this.getUnavailableLetterCounterpart(w, "E", "A");

            case ZS_RULE:
                return this.getUnavailableLetterCounterpart(w, "Z", "S");

            case YI_RULE:
                return this.getUnavailableLetterCounterpart(w, "Y", "I");

            case LR_RULE:
                return this.getUnavailableLetterCounterpart(w, "L", "R");

            case BV_RULE:
                return this.getUnavailableLetterCounterpart(w, "B", "V");

            default:
                return "";
        }
    }

    /**
     * Perform rule-letter comparison against word string
     * @param word The input string to assess against the rule passed in
     * @param letter The letter to check existence of in the word
     * @param counterpart The letter counterpart; the rule-breaking candidate
     * @return The letter of the pair that is missing from the word when exactly one of
     * them is present; otherwise an empty string
     */
    private String getUnavailableLetterCounterpart(final String word, final String letter, final String counterpart) {

        //If the letter but not the counter part is part of the test word
        if (word.contains(letter) && !word.contains(counterpart)) {

            //Use the rule-breaking letter
            return counterpart;
        }

        //If the counterpart but not the letter is part of the test word
        if (word.contains(counterpart) && !word.contains(letter)) {

            //Use letter as distractor
            return letter;
        }

        //Both or neither letter present
        return "";
    }
}
