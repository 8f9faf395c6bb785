package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;
import com.galteren.android.core.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This bean holds one dictionary word with its database identifiers and display texts. Every field
 * is a nullable wrapper type, so null means "not known" rather than zero or false.
 */
public class EcWord implements Serializable {

    /**
     * Serialized EcWord instances carry this value. Changing it makes previously serialized words
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1608498853446604585L;

    // Database identifiers
    private Long wordId;
    private Long wordInstanceId;
    private Long wordRootId;
    private Long wordHeadId;

    private String orthography;
    private String wordRootOrthography;
    private String pronunciation;
    private Integer cambridgeBand;
    private String definition;
    private Long wordRootDefinitionId;
    private String example;
    private String partOfSpeech;

    private Boolean isStudiable;
    private String audioUrl;
    private String localizedDefinition;

    /**
     * Creates an instance of an <code>EcWord</code> bean.
     */
    public EcWord() {
    }

    /**
     * Creates an instance of an <code>EcWord</code> bean.
     * 
     * @param wordId
     *            The database identifier for the word.
     */
    public EcWord(Long wordId) {
        this.wordId = wordId;
    }

    /**
     * Creates a new instance of an <code>EcWord</code> bean.
     * 
     * @param wordId
     *            The database identifier for the word.
     * @param wordInstanceId
     *            The database identifier for the word's word instance.
     * @param wordRootId
     *            The database identifier for the word's word root.
     * @param wordHeadId
     *            The database identifier for the word's word head.
     * @param orthography
     *            The localized text of the word.
     * @param wordRootOrthography
     *            The English text of the word.
     * @param pronunciation
     *            The pronunciation of the word.
     * @param cambridgeBand
     *            The Cambridge band of the word.
     * @param definition
     *            The English text of the word definition.
     * @param wordRootDefinitionId
     *            The database identifier of the word's respective word root
     *            definition.
     * @param example
     *            The word's example sentence.
     * @param partOfSpeech
     *            The part of speech of the word.
     * @param isStudiable
     *            A boolean value indicating if the word is currently studiable.
     * @param audioUrl
     *            The URL of the word's remote audio file.
     * @param localizedDefinition
     *            The localized definition of the word.
     */
    public EcWord(Long wordId, Long wordInstanceId, Long wordRootId, Long wordHeadId, String orthography,
            String wordRootOrthography, String pronunciation, Integer cambridgeBand, String definition,
            Long wordRootDefinitionId, String example, String partOfSpeech, Boolean isStudiable, String audioUrl,
            String localizedDefinition) {
        this.wordId = wordId;
        this.wordInstanceId = wordInstanceId;
        this.wordRootId = wordRootId;
        this.wordHeadId = wordHeadId;
        this.orthography = orthography;
        this.wordRootOrthography = wordRootOrthography;
        this.pronunciation = pronunciation;
        this.cambridgeBand = cambridgeBand;
        this.definition = definition;
        this.wordRootDefinitionId = wordRootDefinitionId;
        this.example = example;
        this.partOfSpeech = partOfSpeech;
        this.isStudiable = isStudiable;
        this.audioUrl = audioUrl;
        this.localizedDefinition = localizedDefinition;
    }

    /**
     * Gets the database identifier for the word.
     * 
     * @return The database identifier for the word.
     */
    public Long getWordId() {
        return this.wordId;
    }

    /**
     * Sets the database identifier for the word.
     * 
     * @param wordId
     *            The database identifier for the word.
     */
    public void setWordId(Long wordId) {
        this.wordId = wordId;
    }

    /**
     * Gets the database identifier for the word's word instance.
     * 
     * @return The database identifier for the word's word instance.
     */
    public Long getWordInstanceId() {
        return this.wordInstanceId;
    }

    /**
     * Sets the database identifier for the word's word instance.
     * 
     * @param wordInstanceId
     *            The database identifier for the word's word instance.
     */
    public void setWordInstanceId(Long wordInstanceId) {
        this.wordInstanceId = wordInstanceId;
    }

    /**
     * Gets the database identifier for the word's word root.
     * 
     * @return The database identifier for the word's word root.
     */
    public Long getWordRootId() {
        return this.wordRootId;
    }

    /**
     * Sets the database identifier for the word's word root.
     * 
     * @param wordRootId
     *            The database identifier for the word's word root.
     */
    public void setWordRootId(Long wordRootId) {
        this.wordRootId = wordRootId;
    }

    /**
     * Gets the database identifier for the word's word head.
     * 
     * @return The database identifier for the word's word head.
     */
    public Long getWordHeadId() {
        return this.wordHeadId;
    }

    /**
     * Sets the database identifier for the word's word head.
     * 
     * @param wordHeadId
     *            The database identifier for the word's word head.
     */
    public void setWordHeadId(Long wordHeadId) {
        this.wordHeadId = wordHeadId;
    }

    /**
     * Gets the localized text of the word.
     * 
     * @return The localized text of the word.
     */
    public String getOrthography() {
        return this.orthography;
    }

    /**
     * Sets the localized text of the word.
     * 
     * @param orthography
     *            The localized text of the word.
     */
    public void setOrthography(String orthography) {
        this.orthography = orthography;
    }

    /**
     * Gets the English text of the word.
     * 
     * @return The English text of the word.
     */
    public String getWordRootOrthography() {
        return this.wordRootOrthography;
    }

    /**
     * Sets the English text of the word.
     * 
     * @param wordRootOrthography
     *            The English text of the word.
     */
    public void setWordRootOrthography(String wordRootOrthography) {
        this.wordRootOrthography = wordRootOrthography;
    }

    /**
     * Gets the pronunciation of the word.
     * 
     * @return The pronunciation of the word.
     */
    public String getPronunciation() {
        return this.pronunciation;
    }

    /**
     * Sets the pronunciation of the word.
     * 
     * @param pronunciation
     *            The pronunciation of the word.
     */
    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    /**
     * Gets the Cambridge band of the word.
     * 
     * @return The Cambridge band of the word.
     */
    public Integer getCambridgeBand() {
        return this.cambridgeBand;
    }

    /**
     * Sets the Cambridge band of the word.
     * 
     * @param cambridgeBand
     *            The Cambridge band of the word.
     */
    public void setCambridgeBand(Integer cambridgeBand) {
        this.cambridgeBand = cambridgeBand;
    }

    /**
     * Gets the English text of the word's definition.
     * 
     * @return The English text of the word's definition.
     */
    public String getDefinition() {
        return this.definition;
    }

    /**
     * Sets the English text of the word's definition.
     * 
     * @param definition
     *            The English text of the word's definition.
     */
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * Gets the database identifier for the word's respective word root
     * definition.
     * 
     * @return The database identifier for the word's respective word root
     *         definition.
     */
    public Long getWordRootDefinitionId() {
        return this.wordRootDefinitionId;
    }

    /**
     * Sets the database identifier for the word's respective word root
     * definition.
     * 
     * @param wordRootDefinitionId
     *            The database identifier for the word's respective word root
     *            definition.
     */
    public void setWordRootDefinitionId(Long wordRootDefinitionId) {
        this.wordRootDefinitionId = wordRootDefinitionId;
    }

    /**
     * Gets the word's example sentence.
     * 
     * @return The word's example sentence.
     */
    public String getExample() {
        return this.example;
    }

    /**
     * Sets the word's example sentence.
     * 
     * @param example
     *            The word's example sentence.
     */
    public void setExample(String example) {
        this.example = example;
    }

    /**
     * Gets the part of speech of the word.
     * 
     * @return The part of speech of the word.
     */
    public String getPartOfSpeech() {
        return this.partOfSpeech;
    }

    /**
     * Sets the part of speech of the word.
     * 
     * @param partOfSpeech
     *            The part of speech of the word.
     */
    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    /**
     * Gets a boolean value indicating whether the word is currently studiable.
     * 
     * @return True if the word is currently studiable; false otherwise.
     */
    public Boolean getIsStudiable() {
        return this.isStudiable;
    }

    /**
     * Sets a boolean value indicating whether the word is currently studiable.
     * 
     * @param isStudiable
     *            True if the word is currently studiable; false otherwise.
     */
    public void setIsStudiable(Boolean isStudiable) {
        this.isStudiable = isStudiable;
    }

    /**
     * Gets the URL of the word's remote audio file.
     * 
     * @return The URL of the word's remote audio file.
     */
    public String getAudioUrl() {
        return this.audioUrl;
    }

    /**
     * Sets the URL of the word's remote audio file.
     * 
     * @param audioUrl
     *            The URL of the word's remote audio file.
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Gets the localized definition of the word.
     * 
     * @return The localized definition of the word.
     */
    public String getLocalizedDefinition() {
        return this.localizedDefinition;
    }

    /**
     * Sets the localized definition of the word.
     * 
     * @param localizedDefinition
     *            The localized definition of the word.
     */
    public void setLocalizedDefinition(String localizedDefinition) {
        this.localizedDefinition = localizedDefinition;
    }

    /**
     * Creates/Updates the values of the provided word based on the values
     * contained in the provided <code>JSONObject</code>.
     * 
     * @param word
     *            The <code>EcWord</code> to update the values for.
     * @param wordJson
     *            The <code>JSONObject</code> containing the word's json object.
     * 
     * @return The newly created or updated <code>EcWord</code>.
     * 
     * @throws JSONException
     *             Thrown if the json object cannot be read.
     * 
     * @see EcWord
     * @see JSONException
     */
    public static EcWord create(EcWord word, JSONObject wordJson) throws JSONException {

        // Passing null builds a fresh bean, so the caller may use this both to create a word and
        // to refresh one it already holds.
        if (word == null)
            word = new EcWord();

        // wordId is never read from the JSON. An existing word keeps its wordId, and a newly
        // created one leaves it null. Every other field below is overwritten, so a key missing
        // from the JSON clears the old value to null instead of keeping it.
        word.setWordInstanceId(JsonUtil.optLong(wordJson, "wordInstanceID", null));
        word.setWordRootId(JsonUtil.optLong(wordJson, "wordRootID", null));
        word.setWordHeadId(JsonUtil.optLong(wordJson, "wordHeadID", null));
        word.setOrthography(JsonUtil.optString(wordJson, "orthography", null));
        word.setWordRootOrthography(JsonUtil.optString(wordJson, "wordRootOrthography", null));
        word.setPronunciation(JsonUtil.optString(wordJson, "pronunciation", null));
        word.setCambridgeBand(JsonUtil.optInt(wordJson, "cambridgeBand", null));
        word.setDefinition(JsonUtil.optString(wordJson, "definition", null));
        word.setWordRootDefinitionId(JsonUtil.optLong(wordJson, "wordRootDefinitionID", null));
        word.setExample(JsonUtil.optString(wordJson, "example", null));
        word.setPartOfSpeech(JsonUtil.optString(wordJson, "partOfSpeech", null));
        // This is the only field with a non-null default. A missing "isStudiable" key gives false,
        // never null, so a word refreshed from JSON always has a definite study flag.
        word.setIsStudiable(JsonUtil.optBoolean(wordJson, "isStudiable", false));
        // The JSON key is "audioURL" with a capital URL, unlike the field name. Renaming either
        // side silently leaves audioUrl null.
        word.setAudioUrl(JsonUtil.optString(wordJson, "audioURL", null));
        word.setLocalizedDefinition(JsonUtil.optString(wordJson, "localizedDefinition", null));

        return word;
    }

    @Override
    public boolean equals(Object obj) {

        boolean equals = false;

        if (obj != null) {
            if (obj == this) {
                equals = true;
            } else if ((obj instanceof EcWord) && (obj.getClass() == EcWord.this.getClass())) {
                final EcWord other = (EcWord) obj;
                // All fifteen fields, including wordId, take part in equality. A word built by
                // create without a wordId is not equal to the same stored word that has one.
                equals = new EqualsBuilder().append(this.wordId, other.wordId).append(this.wordInstanceId, other.wordInstanceId)
                        .append(this.wordRootId, other.wordRootId).append(this.wordHeadId, other.wordHeadId).append(this.orthography, other.orthography)
                        .append(this.wordRootOrthography, other.wordRootOrthography).append(this.pronunciation, other.pronunciation)
                        .append(this.cambridgeBand, other.cambridgeBand).append(this.definition, other.definition)
                        .append(this.wordRootDefinitionId, other.wordRootDefinitionId).append(this.example, other.example)
                        .append(this.partOfSpeech, other.partOfSpeech).append(this.isStudiable, other.isStudiable).append(this.audioUrl, other.audioUrl)
                        .append(this.localizedDefinition, other.localizedDefinition).isEquals();
            }
        }

        return equals;
    }

    /**
     * hashCode must append the same fields as equals. Add or remove a field in both places
     * together, or equal words may hash differently.
     */
    @Override
    public int hashCode() {
        // Every field is mutable, so the hash changes when a setter is called. A word changed
        // while it sits in a HashSet or HashMap key can no longer be found there.
        return new HashCodeBuilder().append(this.wordId).append(this.wordInstanceId).append(this.wordRootId).append(this.wordHeadId).append(this.orthography)
                .append(this.wordRootOrthography).append(this.pronunciation).append(this.cambridgeBand).append(this.definition)
                .append(this.wordRootDefinitionId).append(this.example).append(this.partOfSpeech).append(this.isStudiable).append(this.audioUrl)
                .append(this.localizedDefinition).toHashCode();
    }
}
