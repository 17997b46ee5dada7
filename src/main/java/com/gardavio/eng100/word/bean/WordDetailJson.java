/*
 * Holds one word's detail record as a tree of plain, mutable beans. The outer class keeps the
 * word's scalar attributes and a set of lists, and the static nested classes define the records
 * inside those lists. No method computes anything: each getter returns its field and each setter
 * replaces it, so data enters through setters (or through a tool that writes fields directly) and
 * leaves through getters. ExampleListBean is the shared leaf type used by six nested classes, and
 * paraphrase, match-word, note and identification records refer to one another, so one kind of
 * record can appear at several depths. Nothing here validates, copies or synchronizes, so an
 * instance is state shared by every holder of the reference.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

/**
 * Top-level record for a single word. Every int field starts at 0 and every String and List field
 * starts at null until a setter runs, so a reader cannot tell an unset number from a real 0 or an
 * unset list from an absent one without extra checks.
 */
public class WordDetailJson {

    /**
     * Its accessors are getTest_Flag and setTest_Flag, not getTestFlag, so the property name seen
     * through the accessors differs from this field's name; several other fields below follow the
     * same split.
     */
    private int TestFlag;
    private int WordType;
    private int Book;
    private String Word;
    private String Area;
    private String Attachment;
    private int Rate;
    private int IsPoint;
    private int OutPoint;
    /**
     * Reached through getReplace_ID and setReplace_ID; the underscore appears only in the accessor
     * names.
     */
    private int ReplaceID;
    /**
     * The only id the outer record holds for itself. Nested beans carry their own WordID or
     * Word_ID fields, and nothing in this file checks that they equal this value.
     */
    private int WordID;
    private String BookName;
    private int Unit;
    private String UnitName;
    private String PartOfSpeech;//词性
    private String InflectionalWord;
    private String DerivativeWord;
    private int LvFrequency;
    private int LvSpeak;
    private int LvWrite;
    /**
     * This field keeps the underscore in its own name while its siblings LvFrequency, LvSpeak and
     * LvWrite do not, yet all four accessors use the Lv_ prefix, so the accessor names line up
     * even though the field names do not.
     */
    private int Lv_Read;
    /**
     * This field and the three after it are reached through the E_ and U_ accessors, for example
     * getE_Phonetic_Symbol for EnPhoneticSymbol, so searching by accessor name will not find the
     * field name.
     */
    private String EnPhoneticSymbol;
    private String UsPhoneticSymbol;
    private String EnAudioFile;
    private String UsAudioFile;
    private String Synonyms;
    private String FamilyWord;
    private String Antonym;
    private String UseMethod;
    private String Chinese;
    /**
     * The typed lists below hold nested beans defined later in this class. Each starts null, and a
     * getter hands back the stored list itself, so code that adds to or removes from a returned
     * list changes this record.
     */
    private List<IndentificationListBean> IndentificationList;
    private List<NoteListBean> NoteList;
    private List<ParaphraseListBean> ParaphraseList;
    private List<CollegeExamListBean> CollegeExamList;
    /**
     * Declared with a wildcard element type, so the compiler knows nothing about what the list
     * holds; callers must check or cast each element themselves, and only null can be added
     * through this reference.
     */
    private List<?> DerivativeList;
    private List<ClassicExamListBean> ClassicExamList;
    /**
     * Also a wildcard list; its accessors are named getWord_expandList and setWord_expandList,
     * with a lower-case e, while the field uses an upper-case E.
     */
    private List<?> Word_ExpandList;
    private List<AttachListBean> AttachList;
    private List<MatchWordListBean> MatchWordList;

    /**
     * Accessors in this class return the field as is, with no defaulting: an unset int reads 0 and
     * an unset String or List reads null.
     */
    public int getTest_Flag() {
        return TestFlag;
    }

    public int getWord_Type() {
        return WordType;
    }

    public int getBook() {
        return Book;
    }

    public String getWord() {
        return Word;
    }

    public String getArea() {
        return Area;
    }

    public String getAttachment() {
        return Attachment;
    }

    public int getRate() {
        return Rate;
    }

    public int getIsPoint() {
        return IsPoint;
    }

    public int getOutPoint() {
        return OutPoint;
    }

    /**
     * Returns ReplaceID; an unset value reads 0 like every other int here.
     */
    public int getReplace_ID() {
        return ReplaceID;
    }

    public int getWordID() {
        return WordID;
    }

    public String getBookName() {
        return BookName;
    }

    public int getUnit() {
        return Unit;
    }

    public String getUnitName() {
        return UnitName;
    }

    /**
     * 词性
     */
    public String getPart_Of_Speech() {
        return PartOfSpeech;
    }

    public String getInflectionalWord() {
        return InflectionalWord;
    }

    public String getDerivativeWord() {
        return DerivativeWord;
    }

    public int getLv_Frequency() {
        return LvFrequency;
    }

    public int getLv_Speak() {
        return LvSpeak;
    }

    public int getLv_Write() {
        return LvWrite;
    }

    public int getLv_Read() {
        return Lv_Read;
    }

    /**
     * Returns the EnPhoneticSymbol field; the E in the accessor name stands in for the En prefix
     * of the field.
     */
    public String getE_Phonetic_Symbol() {
        return EnPhoneticSymbol;
    }

    /**
     * Returns the UsPhoneticSymbol field, paired with getE_Phonetic_Symbol above.
     */
    public String getU_Phonetic_Symbol() {
        return UsPhoneticSymbol;
    }

    /**
     * Returns EnAudioFile, the string stored by setE_Audio_File; no file is opened or checked
     * here.
     */
    public String getE_Audio_File() {
        return EnAudioFile;
    }

    public String getU_Audio_File() {
        return UsAudioFile;
    }

    public String getSynonyms() {
        return Synonyms;
    }

    public String getFamilyWord() {
        return FamilyWord;
    }

    public String getAntonym() {
        return Antonym;
    }

    /**
     * Returns UseMethod; the accessor spells it Use_method with a lower-case m.
     */
    public String getUse_method() {
        return UseMethod;
    }

    public String getChinese() {
        return Chinese;
    }

    /**
     * Returns the stored list reference without copying, so a change made through it is visible to
     * every other holder of this record.
     */
    public List<IndentificationListBean> getIndentificationList() {
        return IndentificationList;
    }

    public List<NoteListBean> getNoteList() {
        return NoteList;
    }

    public List<ParaphraseListBean> getParaphraseList() {
        return ParaphraseList;
    }

    public List<CollegeExamListBean> getCollegeExamList() {
        return CollegeExamList;
    }

    /**
     * Element type is unknown to the compiler; a caller reading elements gets Object and has to
     * cast.
     */
    public List<?> getDerivativeList() {
        return DerivativeList;
    }

    public List<ClassicExamListBean> getClassicExamList() {
        return ClassicExamList;
    }

    /**
     * Returns Word_ExpandList, the second wildcard list, under an accessor name with different
     * capitalisation.
     */
    public List<?> getWord_expandList() {
        return Word_ExpandList;
    }

    public List<AttachListBean> getAttachList() {
        return AttachList;
    }

    /**
     * Returns MatchWordList; the accessor name adds an underscore the field lacks.
     */
    public List<MatchWordListBean> getMatch_WordList() {
        return MatchWordList;
    }

    /**
     * Setters overwrite without checks: any int, including negatives, and any String or List,
     * including null or empty, is stored as given.
     */
    public void setTest_Flag(int TestFlag) {
        this.TestFlag = TestFlag;
    }

    public void setWord_Type(int WordType) {
        this.WordType = WordType;
    }

    public void setBook(int Book) {
        this.Book = Book;
    }

    public void setWord(String Word) {
        this.Word = Word;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }

    public void setAttachment(String Attachment) {
        this.Attachment = Attachment;
    }

    public void setRate(int Rate) {
        this.Rate = Rate;
    }

    public void setIsPoint(int IsPoint) {
        this.IsPoint = IsPoint;
    }

    public void setOutPoint(int OutPoint) {
        this.OutPoint = OutPoint;
    }

    public void setReplace_ID(int ReplaceID) {
        this.ReplaceID = ReplaceID;
    }

    public void setWordID(int WordID) {
        this.WordID = WordID;
    }

    public void setBookName(String BookName) {
        this.BookName = BookName;
    }

    public void setUnit(int Unit) {
        this.Unit = Unit;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }

    public void setPart_Of_Speech(String PartOfSpeech) {
        this.PartOfSpeech = PartOfSpeech;
    }

    public void setInflectionalWord(String InflectionalWord) {
        this.InflectionalWord = InflectionalWord;
    }

    public void setDerivativeWord(String DerivativeWord) {
        this.DerivativeWord = DerivativeWord;
    }

    public void setLv_Frequency(int LvFrequency) {
        this.LvFrequency = LvFrequency;
    }

    public void setLv_Speak(int LvSpeak) {
        this.LvSpeak = LvSpeak;
    }

    public void setLv_Write(int LvWrite) {
        this.LvWrite = LvWrite;
    }

    public void setLv_Read(int Lv_Read) {
        this.Lv_Read = Lv_Read;
    }

    /**
     * The parameter name EPhoneticSymbol differs from the field EnPhoneticSymbol, so the explicit
     * this. is what makes the assignment land on the field.
     */
    public void setE_Phonetic_Symbol(String EPhoneticSymbol) {
        this.EnPhoneticSymbol = EPhoneticSymbol;
    }

    public void setU_Phonetic_Symbol(String UPhoneticSymbol) {
        this.UsPhoneticSymbol = UPhoneticSymbol;
    }

    public void setE_Audio_File(String EAudioFile) {
        this.EnAudioFile = EAudioFile;
    }

    public void setU_Audio_File(String UAudioFile) {
        this.UsAudioFile = UAudioFile;
    }

    public void setSynonyms(String Synonyms) {
        this.Synonyms = Synonyms;
    }

    public void setFamilyWord(String FamilyWord) {
        this.FamilyWord = FamilyWord;
    }

    public void setAntonym(String Antonym) {
        this.Antonym = Antonym;
    }

    public void setUse_method(String UseMethod) {
        this.UseMethod = UseMethod;
    }

    public void setChinese(String Chinese) {
        this.Chinese = Chinese;
    }


    /**
     * Keeps the caller's list object rather than a copy, so later edits to that list by the caller
     * show up in this record.
     */
    public void setIndentificationList(List<IndentificationListBean> IndentificationList) {
        this.IndentificationList = IndentificationList;
    }

    public void setNoteList(List<NoteListBean> NoteList) {
        this.NoteList = NoteList;
    }

    public void setParaphraseList(List<ParaphraseListBean> ParaphraseList) {
        this.ParaphraseList = ParaphraseList;
    }

    public void setCollegeExamList(List<CollegeExamListBean> CollegeExamList) {
        this.CollegeExamList = CollegeExamList;
    }

    /**
     * Accepts a list of any element type; the record keeps whatever was passed, with no check of
     * its contents.
     */
    public void setDerivativeList(List<?> DerivativeList) {
        this.DerivativeList = DerivativeList;
    }

    public void setClassicExamList(List<ClassicExamListBean> ClassicExamList) {
        this.ClassicExamList = ClassicExamList;
    }

    /**
     * Stores into Word_ExpandList; the parameter spelling Word_expandList differs only in case
     * from the field.
     */
    public void setWord_expandList(List<?> Word_expandList) {
        this.Word_ExpandList = Word_expandList;
    }

    public void setAttachList(List<AttachListBean> AttachList) {
        this.AttachList = AttachList;
    }

    /**
     * Stores into MatchWordList through the parameter Match_WordList; the explicit this. keeps the
     * two names apart.
     */
    public void setMatch_WordList(List<MatchWordListBean> Match_WordList) {
        this.MatchWordList = Match_WordList;
    }

    /**
     * One identification entry; it appears as an element type in the outer record, in
     * ParaphraseListBean and in UsageListBean, so a change here reaches all three.
     */
    public static class IndentificationListBean {

        private String Words;
        private String Description;
        private String Paraphrase;
        /**
         * This id and the five after it are plain ints; nothing here links them to other records,
         * and an unset one reads 0.
         */
        private int ID;
        private int WordID;
        private int ParaphraseID;
        private int UsageID;
        private int MatchID;
        private int DerivativeID;
        /**
         * Examples attached to this entry, using the shared ExampleListBean type.
         */
        private List<ExampleListBean> ExampleList;
        /**
         * Child entries of a nested type; each child can hold its own example list, making this a
         * two-level structure.
         */
        private List<IndentificationWordListBean> IndentificationWordList;

        public String getWords() {
            return Words;
        }

        public String getDescription() {
            return Description;
        }

        public String getParaphrase() {
            return Paraphrase;
        }

        public int getID() {
            return ID;
        }

        public int getWordID() {
            return WordID;
        }

        public int getParaphraseID() {
            return ParaphraseID;
        }

        public int getUsageID() {
            return UsageID;
        }

        public int getMatchID() {
            return MatchID;
        }

        public int getDerivativeID() {
            return DerivativeID;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        public List<IndentificationWordListBean> getIndentificationWordList() {
            return IndentificationWordList;
        }

        public void setWords(String Words) {
            this.Words = Words;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public void setParaphrase(String Paraphrase) {
            this.Paraphrase = Paraphrase;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }

        public void setParaphraseID(int ParaphraseID) {
            this.ParaphraseID = ParaphraseID;
        }

        public void setUsageID(int UsageID) {
            this.UsageID = UsageID;
        }

        public void setMatchID(int MatchID) {
            this.MatchID = MatchID;
        }

        public void setDerivativeID(int DerivativeID) {
            this.DerivativeID = DerivativeID;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }

        public void setIndentificationWordList(List<IndentificationWordListBean> IndentificationWordList) {
            this.IndentificationWordList = IndentificationWordList;
        }

        /**
         * Child entry of an identification record. Its setters assign without this. because each
         * parameter starts with a lower-case letter and so does not hide the field.
         */
        public static class IndentificationWordListBean {
            private int ID;
            /**
             * A plain int with no link enforced to the parent's ID field.
             */
            private int IndentificationID;
            private int WordID;
            private int MatchWordID;
            private int UsageID;
            private int ParaphraseID;
            private int DerivativeID;
            private String IndentificationWord;
            private String Description;
            private List<ExampleListBean> ExampleList;

            public int getID() {
                return ID;
            }

            public int getIndentificationID() {
                return IndentificationID;
            }

            public int getWordID() {
                return WordID;
            }

            public int getMatchWordID() {
                return MatchWordID;
            }

            public int getUsageID() {
                return UsageID;
            }

            public int getParaphraseID() {
                return ParaphraseID;
            }

            public int getDerivativeID() {
                return DerivativeID;
            }

            public String getIndentificationWord() {
                return IndentificationWord;
            }

            public String getDescription() {
                return Description;
            }

            public List<ExampleListBean> getExampleList() {
                return ExampleList;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            /**
             * Works only because the parameter indentificationID differs in case from the field;
             * renaming the parameter to match the field exactly would make this line assign the
             * parameter to itself and leave the field unchanged.
             */
            public void setIndentificationID(int indentificationID) {
                IndentificationID = indentificationID;
            }

            public void setWordID(int wordID) {
                WordID = wordID;
            }

            public void setMatchWordID(int matchWordID) {
                MatchWordID = matchWordID;
            }

            public void setUsageID(int usageID) {
                UsageID = usageID;
            }

            public void setParaphraseID(int paraphraseID) {
                ParaphraseID = paraphraseID;
            }

            public void setDerivativeID(int derivativeID) {
                DerivativeID = derivativeID;
            }

            public void setIndentificationWord(String indentificationWord) {
                IndentificationWord = indentificationWord;
            }

            public void setDescription(String description) {
                Description = description;
            }

            /**
             * Stores the caller's list reference, as every list setter in this file does.
             */
            public void setExampleList(List<ExampleListBean> exampleList) {
                ExampleList = exampleList;
            }
        }
    }

    /**
     * Leaf record for an example sentence, holding only strings and one int id and no lists. Six
     * nested classes keep lists of this type, so adding or renaming a field here changes all of
     * them.
     */
    public static class ExampleListBean {

        private String English;
        private String Chinese;
        private String AudioFile;
        private int ID;
        /**
         * Kept as an opaque string; no method here parses or applies it.
         */
        private String HighLight;
        private String SpecialDescription;
        private String SourceArea;
        /**
         * Stored as a String, not a number, so no range or format is enforced and ordering by it
         * would be textual.
         */
        private String SourceYear;
        private String Description;

        public String getEnglish() {
            return English;
        }

        public String getChinese() {
            return Chinese;
        }

        public String getAudioFile() {
            return AudioFile;
        }

        public int getID() {
            return ID;
        }

        public String getHighLight() {
            return HighLight;
        }

        public String getSpecialDescription() {
            return SpecialDescription;
        }

        public String getSourceArea() {
            return SourceArea;
        }

        public String getSourceYear() {
            return SourceYear;
        }

        public String getDescription() {
            return Description;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public void setAudioFile(String AudioFile) {
            this.AudioFile = AudioFile;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setHighLight(String HighLight) {
            this.HighLight = HighLight;
        }

        public void setSpecialDescription(String SpecialDescription) {
            this.SpecialDescription = SpecialDescription;
        }

        public void setSourceArea(String SourceArea) {
            this.SourceArea = SourceArea;
        }

        public void setSourceYear(String SourceYear) {
            this.SourceYear = SourceYear;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }
    }

    /**
     * Note record. Its id fields keep underscores in both field and accessor names, unlike most of
     * the outer class, so getWord_ID maps straight to Word_ID.
     */
    public static class NoteListBean {

        private int ID;
        private int Word_ID;
        private int Paraphrase_ID;
        private int Derivative_ID;
        private int Match_ID;
        /**
         * Another plain int reference with no check against any other record.
         */
        private int Sentential_Match_ID;
        private String Notes;
        /**
         * Notes can carry their own examples; NoteListBean is itself listed by the outer record,
         * by ParaphraseListBean and by UsageListBean.
         */
        private List<ExampleListBean> ExampleList;

        public int getID() {
            return ID;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public int getParaphrase_ID() {
            return Paraphrase_ID;
        }

        public int getDerivative_ID() {
            return Derivative_ID;
        }

        public int getMatch_ID() {
            return Match_ID;
        }

        public int getSentential_Match_ID() {
            return Sentential_Match_ID;
        }

        public String getNotes() {
            return Notes;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public void setParaphrase_ID(int Paraphrase_ID) {
            this.Paraphrase_ID = Paraphrase_ID;
        }

        public void setDerivative_ID(int Derivative_ID) {
            this.Derivative_ID = Derivative_ID;
        }

        public void setMatch_ID(int Match_ID) {
            this.Match_ID = Match_ID;
        }

        public void setSentential_Match_ID(int Sentential_Match_ID) {
            this.Sentential_Match_ID = Sentential_Match_ID;
        }

        public void setNotes(String Notes) {
            this.Notes = Notes;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }
    }

    /**
     * One meaning of the word. It holds lists of examples, identifications, match words, notes and
     * usages, so it is the most nested record type in this file.
     */
    public static class ParaphraseListBean {

        private int Word_ID;
        private String Part_Of_Speech;
        private String UseMethod;
        private String English;
        private String Chinese;
        private String Description;
        /**
         * Stored separately from frequency_name below; nothing keeps the int and the string
         * consistent.
         */
        private int TranslateFrequency;
        private String Synonyms;
        private String Antonym;
        /**
         * A separate field from English above, with its own getter and setter; setting one leaves
         * the other untouched.
         */
        private String Enlish;
        /**
         * The only field in this class with a lower-case first letter; its accessors
         * getFrequency_name and setFrequency_name sit after the setters block rather than with the
         * other getters.
         */
        private String frequency_name;
        private int ID;
        private int Match_ID;
        private int Derivative_ID;
        private List<ExampleListBean> ExampleList;
        /**
         * Exposed through getDiscriminateList and setDiscriminateList, not through accessors named
         * after this field, so a search for the accessor name will not find the field.
         */
        private List<IndentificationListBean> IndentificationList;
        /**
         * MatchWordListBean in turn has a ParaphraseListBean list, so the two types nest inside
         * each other with no depth limit here; code that walks them recursively must stop on its
         * own.
         */
        private List<MatchWordListBean> MatchWordList;
        private List<NoteListBean> NoteList;
        private List<UsageListBean> UsageList;

        public int getWord_ID() {
            return Word_ID;
        }

        public String getPart_Of_Speech() {
            return Part_Of_Speech;
        }

        public String getUseMethod() {
            return UseMethod;
        }

        public String getEnglish() {
            return English;
        }

        public String getChinese() {
            return Chinese;
        }

        public String getDescription() {
            return Description;
        }

        public int getTranslateFrequency() {
            return TranslateFrequency;
        }

        public String getSynonyms() {
            return Synonyms;
        }

        public String getAntonym() {
            return Antonym;
        }

        public String getEnlish() {
            return Enlish;
        }

        public int getID() {
            return ID;
        }

        public int getMatch_ID() {
            return Match_ID;
        }

        public int getDerivative_ID() {
            return Derivative_ID;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        /**
         * Returns the IndentificationList field despite the different name; setDiscriminateList
         * writes the same field.
         */
        public List<IndentificationListBean> getDiscriminateList() {
            return IndentificationList;
        }

        /**
         * Returns MatchWordList, the edge that leads from a paraphrase to match words and from
         * there back to paraphrases.
         */
        public List<MatchWordListBean> getMatch_WordList() {
            return MatchWordList;
        }

        public List<NoteListBean> getNoteList() {
            return NoteList;
        }

        public List<UsageListBean> getUsageList() {
            return UsageList;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public void setPart_Of_Speech(String Part_Of_Speech) {
            this.Part_Of_Speech = Part_Of_Speech;
        }

        public void setUseMethod(String UseMethod) {
            this.UseMethod = UseMethod;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public void setTranslateFrequency(int TranslateFrequency) {
            this.TranslateFrequency = TranslateFrequency;
        }

        public void setSynonyms(String Synonyms) {
            this.Synonyms = Synonyms;
        }

        public void setAntonym(String Antonym) {
            this.Antonym = Antonym;
        }

        public void setEnlish(String Enlish) {
            this.Enlish = Enlish;
        }

        /**
         * Returns the string stored by setFrequency_name; it can be null while TranslateFrequency
         * holds a number.
         */
        public String getFrequency_name() {
            return frequency_name;
        }

        public void setFrequency_name(String frequency_name) {
            this.frequency_name = frequency_name;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setMatch_ID(int Match_ID) {
            this.Match_ID = Match_ID;
        }

        public void setDerivative_ID(int Derivative_ID) {
            this.Derivative_ID = Derivative_ID;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }

        /**
         * Writes IndentificationList; after this call getDiscriminateList returns the same list
         * object.
         */
        public void setDiscriminateList(List<IndentificationListBean> IndentificationList) {
            this.IndentificationList = IndentificationList;
        }

        public void setMatch_WordList(List<MatchWordListBean> Match_WordList) {
            this.MatchWordList = Match_WordList;
        }

        public void setNoteList(List<NoteListBean> NoteList) {
            this.NoteList = NoteList;
        }

        public void setUsageList(List<UsageListBean> UsageList) {
            this.UsageList = UsageList;
        }
    }

    /**
     * Usage record. Unlike most nested records its ID is a String, so numeric comparison or
     * sorting needs a parse the caller must do.
     */
    public static class UsageListBean {

        /**
         * Kept as text; an id such as 12 is stored as the two-character string, and nothing here
         * converts it.
         */
        private String ID;
        private String AudioFile;
        private String Description;
        private String English;
        private String UseMethod;
        private List<ExampleListBean> ExampleList;
        private List<NoteListBean> NoteList;
        private List<IndentificationListBean> IndentificationList;

        public String getID() {
            return ID;
        }

        public String getAudioFile() {
            return AudioFile;
        }

        public String getDescription() {
            return Description;
        }

        public String getEnglish() {
            return English;
        }

        public String getUseMethod() {
            return UseMethod;
        }

        /**
         * Accessors in this class add BeanList to the field name, so getExampleListBeanList
         * returns the field ExampleList.
         */
        public List<ExampleListBean> getExampleListBeanList() {
            return ExampleList;
        }

        public List<NoteListBean> getNoteListBeanList() {
            return NoteList;
        }

        public List<IndentificationListBean> getIndentificationListBeanList() {
            return IndentificationList;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setAudioFile(String AudioFile) {
            this.AudioFile = AudioFile;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public void setUseMethod(String UseMethod) {
            this.UseMethod = UseMethod;
        }

        /**
         * Stores into ExampleList; the parameter name follows the accessor naming rather than the
         * field name.
         */
        public void setExampleListBeanList(List<ExampleListBean> ExampleListBeanList) {
            this.ExampleList = ExampleListBeanList;
        }

        public void setNoteListBeanList(List<NoteListBean> NoteListBeanList) {
            this.NoteList = NoteListBeanList;
        }

        /**
         * Stores into IndentificationList, the same kind of list that the outer record and
         * ParaphraseListBean also hold.
         */
        public void setIndentificationListBeanList(List<IndentificationListBean> IndentificationListBeanList) {
            this.IndentificationList = IndentificationListBeanList;
        }
    }

    /**
     * A word pairing record. Its own paraphrase list closes the loop with ParaphraseListBean, so
     * one record can be reached through more than one path.
     */
    public static class MatchWordListBean {

        private int ID;
        private int Word_ID;
        private int Paraphrase_ID;
        private int Derivative_ID;
        private String MatchWord;
        private String UseMethod;
        private String Chinese;
        private List<ExampleListBean> ExampleList;
        /**
         * The back edge of the paraphrase and match-word nesting; each nested ParaphraseListBean
         * can again hold match words.
         */
        private List<ParaphraseListBean> ParaphraseList;

        public int getID() {
            return ID;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public int getParaphrase_ID() {
            return Paraphrase_ID;
        }

        public int getDerivative_ID() {
            return Derivative_ID;
        }

        public String getMatchWord() {
            return MatchWord;
        }

        public String getUseMethod() {
            return UseMethod;
        }

        public String getChinese() {
            return Chinese;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        public List<ParaphraseListBean> getParaphraseList() {
            return ParaphraseList;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public void setParaphrase_ID(int Paraphrase_ID) {
            this.Paraphrase_ID = Paraphrase_ID;
        }

        public void setDerivative_ID(int Derivative_ID) {
            this.Derivative_ID = Derivative_ID;
        }

        public void setMatchWord(String MatchWord) {
            this.MatchWord = MatchWord;
        }

        public void setUseMethod(String UseMethod) {
            this.UseMethod = UseMethod;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }

        public void setParaphraseList(List<ParaphraseListBean> ParaphraseList) {
            this.ParaphraseList = ParaphraseList;
        }
    }

    /**
     * Exam question record with a fixed set of four option strings. Its field set is the same as
     * ClassicExamListBean below, but the two classes are separate, so a field added to one does
     * not appear in the other.
     */
    public static class CollegeExamListBean {

        /**
         * ExamType and QuestionType are ints with no range check; an unset one reads 0.
         */
        private int ExamType;
        private int ID;
        private String Subject;
        /**
         * Exactly four option fields, ItemA to ItemD; a question with more options has nowhere to
         * put them in this type.
         */
        private String ItemA;
        private String ItemB;
        private String ItemC;
        private String ItemD;
        /**
         * AnswerKey and RightAnswer are both free strings; nothing here compares them with each
         * other or with the options.
         */
        private String AnswerKey;
        private String HighLight;
        private String SourceArea;
        /**
         * A String, like SourceYear in ExampleListBean, so no numeric range is enforced.
         */
        private String SourceYear;
        private int QuestionType;
        private int Word_ID;
        private String RightAnswer;

        public int getExamType() {
            return ExamType;
        }

        public int getID() {
            return ID;
        }

        public String getSubject() {
            return Subject;
        }

        public String getItemA() {
            return ItemA;
        }

        public String getItemB() {
            return ItemB;
        }

        public String getItemC() {
            return ItemC;
        }

        public String getItemD() {
            return ItemD;
        }

        public String getAnswerKey() {
            return AnswerKey;
        }

        public String getHighLight() {
            return HighLight;
        }

        public String getSourceArea() {
            return SourceArea;
        }

        public String getSourceYear() {
            return SourceYear;
        }

        public int getQuestionType() {
            return QuestionType;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public void setExamType(int ExamType) {
            this.ExamType = ExamType;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public void setItemA(String ItemA) {
            this.ItemA = ItemA;
        }

        public void setItemB(String ItemB) {
            this.ItemB = ItemB;
        }

        public void setItemC(String ItemC) {
            this.ItemC = ItemC;
        }

        public void setItemD(String ItemD) {
            this.ItemD = ItemD;
        }

        public void setAnswerKey(String AnswerKey) {
            this.AnswerKey = AnswerKey;
        }

        public void setHighLight(String HighLight) {
            this.HighLight = HighLight;
        }

        public void setSourceArea(String SourceArea) {
            this.SourceArea = SourceArea;
        }

        public void setSourceYear(String SourceYear) {
            this.SourceYear = SourceYear;
        }

        public void setQuestionType(int QuestionType) {
            this.QuestionType = QuestionType;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }
    }

    /**
     * Same fields and accessors as CollegeExamListBean, kept as a separate type; code that handles
     * both must treat them separately or convert between them.
     */
    public static class ClassicExamListBean {

        private int ExamType;
        private int ID;
        private String Subject;
        private String ItemA;
        private String ItemB;
        private String ItemC;
        private String ItemD;
        private String AnswerKey;
        private String HighLight;
        private String SourceArea;
        private String SourceYear;
        /**
         * An int with no range check, as in CollegeExamListBean.
         */
        private int QuestionType;
        private int Word_ID;
        /**
         * A free string, stored and returned as given with no comparison against AnswerKey.
         */
        private String RightAnswer;

        public int getExamType() {
            return ExamType;
        }

        public int getID() {
            return ID;
        }

        public String getSubject() {
            return Subject;
        }

        public String getItemA() {
            return ItemA;
        }

        public String getItemB() {
            return ItemB;
        }

        public String getItemC() {
            return ItemC;
        }

        public String getItemD() {
            return ItemD;
        }

        public String getAnswerKey() {
            return AnswerKey;
        }

        public String getHighLight() {
            return HighLight;
        }

        public String getSourceArea() {
            return SourceArea;
        }

        public String getSourceYear() {
            return SourceYear;
        }

        public int getQuestionType() {
            return QuestionType;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public void setExamType(int ExamType) {
            this.ExamType = ExamType;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public void setItemA(String ItemA) {
            this.ItemA = ItemA;
        }

        public void setItemB(String ItemB) {
            this.ItemB = ItemB;
        }

        public void setItemC(String ItemC) {
            this.ItemC = ItemC;
        }

        public void setItemD(String ItemD) {
            this.ItemD = ItemD;
        }

        public void setAnswerKey(String AnswerKey) {
            this.AnswerKey = AnswerKey;
        }

        public void setHighLight(String HighLight) {
            this.HighLight = HighLight;
        }

        public void setSourceArea(String SourceArea) {
            this.SourceArea = SourceArea;
        }

        public void setSourceYear(String SourceYear) {
            this.SourceYear = SourceYear;
        }

        public void setQuestionType(int QuestionType) {
            this.QuestionType = QuestionType;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }
    }

    /**
     * Attachment entry whose five fields are all Strings, including both ids, so comparing WordID
     * here with the outer int WordID needs a conversion.
     */
    public static class AttachListBean {

        private String ID;
        private String AttachType;
        private String Word;
        /**
         * Text, not an int as in the outer record; a blank or non-numeric value is accepted as is.
         */
        private String WordID;
        /**
         * Stored as given; nothing here opens, resolves or checks the path.
         */
        private String AttachPath;

        public String getID() {
            return ID;
        }

        public String getAttachType() {
            return AttachType;
        }

        public String getWord() {
            return Word;
        }

        public String getWordID() {
            return WordID;
        }

        public String getAttachPath() {
            return AttachPath;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setAttachType(String AttachType) {
            this.AttachType = AttachType;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public void setWordID(String WordID) {
            this.WordID = WordID;
        }

        public void setAttachPath(String AttachPath) {
            this.AttachPath = AttachPath;
        }
    }

    /**
     * Small tag, content and url triple of strings. The outer record has no field of this type, so
     * filling one does not attach it to any word record.
     */
    public static class AttachmentListBean {
        private String Tag;//键
        private String Content;//内容
        private String Url;//路径

        public String getTag() {
            return Tag;
        }

        /**
         * The parameter tag differs in case from the field Tag, which is why the bare field name
         * on the next line refers to the field.
         */
        public void setTag(String tag) {
            Tag = tag;
        }

        public String getContent() {
            return Content;
        }

        /**
         * Same case-difference pattern as setTag; the bare Content names the field, not the
         * parameter.
         */
        public void setContent(String content) {
            Content = content;
        }

        public String getUrl() {
            return Url;
        }

        /**
         * Stores the url string as given; it is not parsed or checked.
         */
        public void setUrl(String url) {
            Url = url;
        }
    }
}
