-- Readable source of src/main/assets/db/Dictionary.db (the word-study dictionary).
-- Rebuild with: sh src/main/assets-src/make-dictionary-db.sh
-- Tree of D_WordForum: Cate 1 = book version (ParentID 0), Cate 2 = book (ParentID = version), Cate 3 = unit (ParentID = book).
-- D_WordTest.QuestionType: 1 spelling, 2 and 5 Chinese to English choice, 3 English to Chinese choice, 4 the meaning of the
-- word heard in a sentence (HighLight), 6 the word heard, 7 the missing part of a word (SpellWord holds the two parts);
-- Answer is the word (1), the parts joined by a comma (7) or the option letter.
CREATE TABLE D_Version (ID INTEGER PRIMARY KEY, VersionCode TEXT);
CREATE TABLE D_Word (ID INTEGER PRIMARY KEY, Word TEXT, PartOfSpeech TEXT, LvSpeak INTEGER, LvRead INTEGER, LvWrite INTEGER,
  LvFrequency INTEGER, IsPoint INTEGER, OutPoint INTEGER, Chinese TEXT, EnPhoneticSymbol TEXT, EnAudioFile TEXT,
  UsPhoneticSymbol TEXT, UsAudioFile TEXT, ReplaceID INTEGER, Rate INTEGER, Version TEXT, Testflag INTEGER);
CREATE TABLE D_WordForum (ID INTEGER PRIMARY KEY, Cate INTEGER, Name TEXT, ParentID INTEGER, ParentName TEXT, SortNum INTEGER, Simple TEXT);
CREATE TABLE D_TextWord (ID INTEGER PRIMARY KEY, WordID INTEGER, BookID INTEGER, UnitID INTEGER, SortNum INTEGER, WordInfo TEXT);
CREATE TABLE D_Special (ID INTEGER PRIMARY KEY, ParentID INTEGER, ParentTitle TEXT, SpecialTitle TEXT, SortNum INTEGER);
CREATE TABLE D_SpecialWord (ID INTEGER PRIMARY KEY, WordID INTEGER, SpecialID INTEGER, SortNum INTEGER);
CREATE TABLE D_WordTest (ID INTEGER PRIMARY KEY, WordID INTEGER, QuestionType INTEGER, Subject TEXT, Answer TEXT,
  ItemA TEXT, ItemB TEXT, ItemC TEXT, ItemD TEXT, HighLight TEXT, SpellWord TEXT, WordInfo TEXT);
CREATE TABLE D_WordDetail (ID INTEGER PRIMARY KEY, WordID INTEGER, Word TEXT, DetailInfo TEXT);

INSERT INTO D_Version VALUES (1, 'V_1.0.0');

INSERT INTO D_Word VALUES (1, 'apple', 'n.', 1, 1, 1, 3, 1, 0, '苹果', 'ˈæpl', 'apple.mp3', 'ˈæpl', 'apple.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (2, 'banana', 'n.', 1, 1, 1, 3, 1, 0, '香蕉', 'bəˈnɑːnə', 'banana.mp3', 'bəˈnænə', 'banana.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (3, 'orange', 'n.', 1, 1, 1, 3, 1, 0, '橙子', 'ˈɒrɪndʒ', 'orange.mp3', 'ˈɔːrɪndʒ', 'orange.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (4, 'book', 'n.', 1, 1, 1, 3, 1, 0, '书', 'bʊk', 'book.mp3', 'bʊk', 'book.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (5, 'pen', 'n.', 1, 1, 1, 3, 1, 0, '钢笔', 'pen', 'pen.mp3', 'pen', 'pen.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (6, 'desk', 'n.', 1, 1, 1, 3, 1, 0, '书桌', 'desk', 'desk.mp3', 'desk', 'desk.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (7, 'red', 'adj.', 1, 1, 1, 3, 1, 0, '红色的', 'red', 'red.mp3', 'red', 'red.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (8, 'blue', 'adj.', 1, 1, 1, 3, 1, 0, '蓝色的', 'bluː', 'blue.mp3', 'bluː', 'blue.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (9, 'green', 'adj.', 1, 1, 1, 3, 1, 0, '绿色的', 'ɡriːn', 'green.mp3', 'ɡriːn', 'green.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (10, 'run', 'v.', 1, 1, 1, 3, 1, 0, '跑', 'rʌn', 'run.mp3', 'rʌn', 'run.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (11, 'read', 'v.', 1, 1, 1, 3, 1, 0, '读', 'riːd', 'read.mp3', 'riːd', 'read.mp3', 0, 1, '1', 0);
INSERT INTO D_Word VALUES (12, 'write', 'v.', 1, 1, 1, 3, 1, 0, '写', 'raɪt', 'write.mp3', 'raɪt', 'write.mp3', 0, 1, '1', 0);

INSERT INTO D_WordForum VALUES (1, 1, 'Standard edition', 0, '', 1, 'Standard');
INSERT INTO D_WordForum VALUES (11, 2, 'Grade 7 Book 1', 1, 'Standard edition', 1, 'G7B1');
INSERT INTO D_WordForum VALUES (12, 2, 'Grade 7 Book 2', 1, 'Standard edition', 2, 'G7B2');
INSERT INTO D_WordForum VALUES (111, 3, 'Unit 1 Fruit', 11, 'Grade 7 Book 1', 1, 'G7B1 U1');
INSERT INTO D_WordForum VALUES (112, 3, 'Unit 2 School', 11, 'Grade 7 Book 1', 2, 'G7B1 U2');
INSERT INTO D_WordForum VALUES (121, 3, 'Unit 1 Colours', 12, 'Grade 7 Book 2', 1, 'G7B2 U1');
INSERT INTO D_WordForum VALUES (122, 3, 'Unit 2 Actions', 12, 'Grade 7 Book 2', 2, 'G7B2 U2');

INSERT INTO D_TextWord VALUES (1, 1, 11, 111, 1, '{"Word": "apple", "PartOfSpeech": "n.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (2, 2, 11, 111, 2, '{"Word": "banana", "PartOfSpeech": "n.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (3, 3, 11, 111, 3, '{"Word": "orange", "PartOfSpeech": "n.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (4, 4, 11, 112, 1, '{"Word": "book", "PartOfSpeech": "n.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (5, 5, 11, 112, 2, '{"Word": "pen", "PartOfSpeech": "n.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (6, 6, 11, 112, 3, '{"Word": "desk", "PartOfSpeech": "n.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (7, 7, 12, 121, 1, '{"Word": "red", "PartOfSpeech": "adj.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (8, 8, 12, 121, 2, '{"Word": "blue", "PartOfSpeech": "adj.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (9, 9, 12, 121, 3, '{"Word": "green", "PartOfSpeech": "adj.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (10, 10, 12, 122, 1, '{"Word": "run", "PartOfSpeech": "v.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (11, 11, 12, 122, 2, '{"Word": "read", "PartOfSpeech": "v.", "LvFrequency": "3"}');
INSERT INTO D_TextWord VALUES (12, 12, 12, 122, 3, '{"Word": "write", "PartOfSpeech": "v.", "LvFrequency": "3"}');

INSERT INTO D_Special VALUES (1, 0, 'Topics', 'Colours', 1);
INSERT INTO D_Special VALUES (2, 0, 'Topics', 'Fruit', 2);
INSERT INTO D_SpecialWord VALUES (1, 7, 1, 1);
INSERT INTO D_SpecialWord VALUES (2, 8, 1, 2);
INSERT INTO D_SpecialWord VALUES (3, 9, 1, 3);
INSERT INTO D_SpecialWord VALUES (4, 1, 2, 1);
INSERT INTO D_SpecialWord VALUES (5, 2, 2, 2);
INSERT INTO D_SpecialWord VALUES (6, 3, 2, 3);

INSERT INTO D_WordTest VALUES (1, 1, 1, 'apple', 'apple', '', '', '', '', '', 'apple', '{"Word": "apple", "PartOfSpeech": "n.", "Chinese": "苹果", "EnPhoneticSymbol": "ˈæpl", "UsPhoneticSymbol": "ˈæpl", "EnAudioFile": "apple.mp3", "UsAudioFile": "apple.mp3"}');
INSERT INTO D_WordTest VALUES (2, 1, 2, '苹果', 'B', 'banana', 'apple', 'orange', '', '', '', '{"Word": "apple", "PartOfSpeech": "n.", "Chinese": "苹果", "EnPhoneticSymbol": "ˈæpl", "UsPhoneticSymbol": "ˈæpl", "EnAudioFile": "apple.mp3", "UsAudioFile": "apple.mp3"}');
INSERT INTO D_WordTest VALUES (3, 1, 3, 'apple', 'A', '苹果', '香蕉', '橙子', '', '', '', '{"Word": "apple", "PartOfSpeech": "n.", "Chinese": "苹果", "EnPhoneticSymbol": "ˈæpl", "UsPhoneticSymbol": "ˈæpl", "EnAudioFile": "apple.mp3", "UsAudioFile": "apple.mp3"}');
INSERT INTO D_WordTest VALUES (4, 2, 1, 'banana', 'banana', '', '', '', '', '', 'banana', '{"Word": "banana", "PartOfSpeech": "n.", "Chinese": "香蕉", "EnPhoneticSymbol": "bəˈnɑːnə", "UsPhoneticSymbol": "bəˈnænə", "EnAudioFile": "banana.mp3", "UsAudioFile": "banana.mp3"}');
INSERT INTO D_WordTest VALUES (5, 2, 2, '香蕉', 'B', 'orange', 'banana', 'book', '', '', '', '{"Word": "banana", "PartOfSpeech": "n.", "Chinese": "香蕉", "EnPhoneticSymbol": "bəˈnɑːnə", "UsPhoneticSymbol": "bəˈnænə", "EnAudioFile": "banana.mp3", "UsAudioFile": "banana.mp3"}');
INSERT INTO D_WordTest VALUES (6, 2, 3, 'banana', 'A', '香蕉', '橙子', '书', '', '', '', '{"Word": "banana", "PartOfSpeech": "n.", "Chinese": "香蕉", "EnPhoneticSymbol": "bəˈnɑːnə", "UsPhoneticSymbol": "bəˈnænə", "EnAudioFile": "banana.mp3", "UsAudioFile": "banana.mp3"}');
INSERT INTO D_WordTest VALUES (7, 3, 1, 'orange', 'orange', '', '', '', '', '', 'orange', '{"Word": "orange", "PartOfSpeech": "n.", "Chinese": "橙子", "EnPhoneticSymbol": "ˈɒrɪndʒ", "UsPhoneticSymbol": "ˈɔːrɪndʒ", "EnAudioFile": "orange.mp3", "UsAudioFile": "orange.mp3"}');
INSERT INTO D_WordTest VALUES (8, 3, 2, '橙子', 'B', 'book', 'orange', 'pen', '', '', '', '{"Word": "orange", "PartOfSpeech": "n.", "Chinese": "橙子", "EnPhoneticSymbol": "ˈɒrɪndʒ", "UsPhoneticSymbol": "ˈɔːrɪndʒ", "EnAudioFile": "orange.mp3", "UsAudioFile": "orange.mp3"}');
INSERT INTO D_WordTest VALUES (9, 3, 3, 'orange', 'A', '橙子', '书', '钢笔', '', '', '', '{"Word": "orange", "PartOfSpeech": "n.", "Chinese": "橙子", "EnPhoneticSymbol": "ˈɒrɪndʒ", "UsPhoneticSymbol": "ˈɔːrɪndʒ", "EnAudioFile": "orange.mp3", "UsAudioFile": "orange.mp3"}');
INSERT INTO D_WordTest VALUES (10, 4, 1, 'book', 'book', '', '', '', '', '', 'book', '{"Word": "book", "PartOfSpeech": "n.", "Chinese": "书", "EnPhoneticSymbol": "bʊk", "UsPhoneticSymbol": "bʊk", "EnAudioFile": "book.mp3", "UsAudioFile": "book.mp3"}');
INSERT INTO D_WordTest VALUES (11, 4, 2, '书', 'B', 'pen', 'book', 'desk', '', '', '', '{"Word": "book", "PartOfSpeech": "n.", "Chinese": "书", "EnPhoneticSymbol": "bʊk", "UsPhoneticSymbol": "bʊk", "EnAudioFile": "book.mp3", "UsAudioFile": "book.mp3"}');
INSERT INTO D_WordTest VALUES (12, 4, 3, 'book', 'A', '书', '钢笔', '书桌', '', '', '', '{"Word": "book", "PartOfSpeech": "n.", "Chinese": "书", "EnPhoneticSymbol": "bʊk", "UsPhoneticSymbol": "bʊk", "EnAudioFile": "book.mp3", "UsAudioFile": "book.mp3"}');
INSERT INTO D_WordTest VALUES (13, 5, 1, 'pen', 'pen', '', '', '', '', '', 'pen', '{"Word": "pen", "PartOfSpeech": "n.", "Chinese": "钢笔", "EnPhoneticSymbol": "pen", "UsPhoneticSymbol": "pen", "EnAudioFile": "pen.mp3", "UsAudioFile": "pen.mp3"}');
INSERT INTO D_WordTest VALUES (14, 5, 2, '钢笔', 'B', 'desk', 'pen', 'red', '', '', '', '{"Word": "pen", "PartOfSpeech": "n.", "Chinese": "钢笔", "EnPhoneticSymbol": "pen", "UsPhoneticSymbol": "pen", "EnAudioFile": "pen.mp3", "UsAudioFile": "pen.mp3"}');
INSERT INTO D_WordTest VALUES (15, 5, 3, 'pen', 'A', '钢笔', '书桌', '红色的', '', '', '', '{"Word": "pen", "PartOfSpeech": "n.", "Chinese": "钢笔", "EnPhoneticSymbol": "pen", "UsPhoneticSymbol": "pen", "EnAudioFile": "pen.mp3", "UsAudioFile": "pen.mp3"}');
INSERT INTO D_WordTest VALUES (16, 6, 1, 'desk', 'desk', '', '', '', '', '', 'desk', '{"Word": "desk", "PartOfSpeech": "n.", "Chinese": "书桌", "EnPhoneticSymbol": "desk", "UsPhoneticSymbol": "desk", "EnAudioFile": "desk.mp3", "UsAudioFile": "desk.mp3"}');
INSERT INTO D_WordTest VALUES (17, 6, 2, '书桌', 'B', 'red', 'desk', 'blue', '', '', '', '{"Word": "desk", "PartOfSpeech": "n.", "Chinese": "书桌", "EnPhoneticSymbol": "desk", "UsPhoneticSymbol": "desk", "EnAudioFile": "desk.mp3", "UsAudioFile": "desk.mp3"}');
INSERT INTO D_WordTest VALUES (18, 6, 3, 'desk', 'A', '书桌', '红色的', '蓝色的', '', '', '', '{"Word": "desk", "PartOfSpeech": "n.", "Chinese": "书桌", "EnPhoneticSymbol": "desk", "UsPhoneticSymbol": "desk", "EnAudioFile": "desk.mp3", "UsAudioFile": "desk.mp3"}');
INSERT INTO D_WordTest VALUES (19, 7, 1, 'red', 'red', '', '', '', '', '', 'red', '{"Word": "red", "PartOfSpeech": "adj.", "Chinese": "红色的", "EnPhoneticSymbol": "red", "UsPhoneticSymbol": "red", "EnAudioFile": "red.mp3", "UsAudioFile": "red.mp3"}');
INSERT INTO D_WordTest VALUES (20, 7, 2, '红色的', 'B', 'blue', 'red', 'green', '', '', '', '{"Word": "red", "PartOfSpeech": "adj.", "Chinese": "红色的", "EnPhoneticSymbol": "red", "UsPhoneticSymbol": "red", "EnAudioFile": "red.mp3", "UsAudioFile": "red.mp3"}');
INSERT INTO D_WordTest VALUES (21, 7, 3, 'red', 'A', '红色的', '蓝色的', '绿色的', '', '', '', '{"Word": "red", "PartOfSpeech": "adj.", "Chinese": "红色的", "EnPhoneticSymbol": "red", "UsPhoneticSymbol": "red", "EnAudioFile": "red.mp3", "UsAudioFile": "red.mp3"}');
INSERT INTO D_WordTest VALUES (22, 8, 1, 'blue', 'blue', '', '', '', '', '', 'blue', '{"Word": "blue", "PartOfSpeech": "adj.", "Chinese": "蓝色的", "EnPhoneticSymbol": "bluː", "UsPhoneticSymbol": "bluː", "EnAudioFile": "blue.mp3", "UsAudioFile": "blue.mp3"}');
INSERT INTO D_WordTest VALUES (23, 8, 2, '蓝色的', 'B', 'green', 'blue', 'run', '', '', '', '{"Word": "blue", "PartOfSpeech": "adj.", "Chinese": "蓝色的", "EnPhoneticSymbol": "bluː", "UsPhoneticSymbol": "bluː", "EnAudioFile": "blue.mp3", "UsAudioFile": "blue.mp3"}');
INSERT INTO D_WordTest VALUES (24, 8, 3, 'blue', 'A', '蓝色的', '绿色的', '跑', '', '', '', '{"Word": "blue", "PartOfSpeech": "adj.", "Chinese": "蓝色的", "EnPhoneticSymbol": "bluː", "UsPhoneticSymbol": "bluː", "EnAudioFile": "blue.mp3", "UsAudioFile": "blue.mp3"}');
INSERT INTO D_WordTest VALUES (25, 9, 1, 'green', 'green', '', '', '', '', '', 'green', '{"Word": "green", "PartOfSpeech": "adj.", "Chinese": "绿色的", "EnPhoneticSymbol": "ɡriːn", "UsPhoneticSymbol": "ɡriːn", "EnAudioFile": "green.mp3", "UsAudioFile": "green.mp3"}');
INSERT INTO D_WordTest VALUES (26, 9, 2, '绿色的', 'B', 'run', 'green', 'read', '', '', '', '{"Word": "green", "PartOfSpeech": "adj.", "Chinese": "绿色的", "EnPhoneticSymbol": "ɡriːn", "UsPhoneticSymbol": "ɡriːn", "EnAudioFile": "green.mp3", "UsAudioFile": "green.mp3"}');
INSERT INTO D_WordTest VALUES (27, 9, 3, 'green', 'A', '绿色的', '跑', '读', '', '', '', '{"Word": "green", "PartOfSpeech": "adj.", "Chinese": "绿色的", "EnPhoneticSymbol": "ɡriːn", "UsPhoneticSymbol": "ɡriːn", "EnAudioFile": "green.mp3", "UsAudioFile": "green.mp3"}');
INSERT INTO D_WordTest VALUES (28, 10, 1, 'run', 'run', '', '', '', '', '', 'run', '{"Word": "run", "PartOfSpeech": "v.", "Chinese": "跑", "EnPhoneticSymbol": "rʌn", "UsPhoneticSymbol": "rʌn", "EnAudioFile": "run.mp3", "UsAudioFile": "run.mp3"}');
INSERT INTO D_WordTest VALUES (29, 10, 2, '跑', 'B', 'read', 'run', 'write', '', '', '', '{"Word": "run", "PartOfSpeech": "v.", "Chinese": "跑", "EnPhoneticSymbol": "rʌn", "UsPhoneticSymbol": "rʌn", "EnAudioFile": "run.mp3", "UsAudioFile": "run.mp3"}');
INSERT INTO D_WordTest VALUES (30, 10, 3, 'run', 'A', '跑', '读', '写', '', '', '', '{"Word": "run", "PartOfSpeech": "v.", "Chinese": "跑", "EnPhoneticSymbol": "rʌn", "UsPhoneticSymbol": "rʌn", "EnAudioFile": "run.mp3", "UsAudioFile": "run.mp3"}');
INSERT INTO D_WordTest VALUES (31, 11, 1, 'read', 'read', '', '', '', '', '', 'read', '{"Word": "read", "PartOfSpeech": "v.", "Chinese": "读", "EnPhoneticSymbol": "riːd", "UsPhoneticSymbol": "riːd", "EnAudioFile": "read.mp3", "UsAudioFile": "read.mp3"}');
INSERT INTO D_WordTest VALUES (32, 11, 2, '读', 'B', 'write', 'read', 'apple', '', '', '', '{"Word": "read", "PartOfSpeech": "v.", "Chinese": "读", "EnPhoneticSymbol": "riːd", "UsPhoneticSymbol": "riːd", "EnAudioFile": "read.mp3", "UsAudioFile": "read.mp3"}');
INSERT INTO D_WordTest VALUES (33, 11, 3, 'read', 'A', '读', '写', '苹果', '', '', '', '{"Word": "read", "PartOfSpeech": "v.", "Chinese": "读", "EnPhoneticSymbol": "riːd", "UsPhoneticSymbol": "riːd", "EnAudioFile": "read.mp3", "UsAudioFile": "read.mp3"}');
INSERT INTO D_WordTest VALUES (34, 12, 1, 'write', 'write', '', '', '', '', '', 'write', '{"Word": "write", "PartOfSpeech": "v.", "Chinese": "写", "EnPhoneticSymbol": "raɪt", "UsPhoneticSymbol": "raɪt", "EnAudioFile": "write.mp3", "UsAudioFile": "write.mp3"}');
INSERT INTO D_WordTest VALUES (35, 12, 2, '写', 'B', 'apple', 'write', 'banana', '', '', '', '{"Word": "write", "PartOfSpeech": "v.", "Chinese": "写", "EnPhoneticSymbol": "raɪt", "UsPhoneticSymbol": "raɪt", "EnAudioFile": "write.mp3", "UsAudioFile": "write.mp3"}');
INSERT INTO D_WordTest VALUES (36, 12, 3, 'write', 'A', '写', '苹果', '香蕉', '', '', '', '{"Word": "write", "PartOfSpeech": "v.", "Chinese": "写", "EnPhoneticSymbol": "raɪt", "UsPhoneticSymbol": "raɪt", "EnAudioFile": "write.mp3", "UsAudioFile": "write.mp3"}');
INSERT INTO D_WordTest VALUES (37, 1, 4, 'I eat an apple every day.', 'A', '苹果', '香蕉', '橙子', '', 'apple', '', '{"Word": "apple", "PartOfSpeech": "n.", "Chinese": "苹果", "EnPhoneticSymbol": "ˈæpl", "UsPhoneticSymbol": "ˈæpl", "EnAudioFile": "apple.mp3", "UsAudioFile": "apple.mp3"}');
INSERT INTO D_WordTest VALUES (38, 4, 5, '一本书', 'C', 'a pen', 'a desk', 'a book', '', '', '', '{"Word": "book", "PartOfSpeech": "n.", "Chinese": "书", "EnPhoneticSymbol": "bʊk", "UsPhoneticSymbol": "bʊk", "EnAudioFile": "book.mp3", "UsAudioFile": "book.mp3"}');
INSERT INTO D_WordTest VALUES (39, 7, 6, 'red', 'B', 'blue', 'red', 'green', '', '', '', '{"Word": "red", "PartOfSpeech": "adj.", "Chinese": "红色的", "EnPhoneticSymbol": "red", "UsPhoneticSymbol": "red", "EnAudioFile": "red.mp3", "UsAudioFile": "red.mp3"}');
INSERT INTO D_WordTest VALUES (40, 5, 7, 'pe_', 'pe,n', '', '', '', '', '', 'n,m', '{"Word": "pen", "PartOfSpeech": "n.", "Chinese": "钢笔", "EnPhoneticSymbol": "pen", "UsPhoneticSymbol": "pen", "EnAudioFile": "pen.mp3", "UsAudioFile": "pen.mp3"}');
INSERT INTO D_WordDetail VALUES (1, 1, 'apple', '{"WordID": 1, "Word": "apple", "PartOfSpeech": "n.", "Chinese": "苹果", "EnPhoneticSymbol": "ˈæpl", "UsPhoneticSymbol": "ˈæpl", "EnAudioFile": "apple.mp3", "UsAudioFile": "apple.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 1, "Part_Of_Speech": "n.", "Chinese": "苹果", "English": "apple", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [{"ID": "1", "AttachType": "video", "Word": "apple", "WordID": "1", "AttachPath": "/files/word-video/apple.mp4"}], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (2, 2, 'banana', '{"WordID": 2, "Word": "banana", "PartOfSpeech": "n.", "Chinese": "香蕉", "EnPhoneticSymbol": "bəˈnɑːnə", "UsPhoneticSymbol": "bəˈnænə", "EnAudioFile": "banana.mp3", "UsAudioFile": "banana.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 2, "Part_Of_Speech": "n.", "Chinese": "香蕉", "English": "banana", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (3, 3, 'orange', '{"WordID": 3, "Word": "orange", "PartOfSpeech": "n.", "Chinese": "橙子", "EnPhoneticSymbol": "ˈɒrɪndʒ", "UsPhoneticSymbol": "ˈɔːrɪndʒ", "EnAudioFile": "orange.mp3", "UsAudioFile": "orange.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 3, "Part_Of_Speech": "n.", "Chinese": "橙子", "English": "orange", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (4, 4, 'book', '{"WordID": 4, "Word": "book", "PartOfSpeech": "n.", "Chinese": "书", "EnPhoneticSymbol": "bʊk", "UsPhoneticSymbol": "bʊk", "EnAudioFile": "book.mp3", "UsAudioFile": "book.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 4, "Part_Of_Speech": "n.", "Chinese": "书", "English": "book", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (5, 5, 'pen', '{"WordID": 5, "Word": "pen", "PartOfSpeech": "n.", "Chinese": "钢笔", "EnPhoneticSymbol": "pen", "UsPhoneticSymbol": "pen", "EnAudioFile": "pen.mp3", "UsAudioFile": "pen.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 5, "Part_Of_Speech": "n.", "Chinese": "钢笔", "English": "pen", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (6, 6, 'desk', '{"WordID": 6, "Word": "desk", "PartOfSpeech": "n.", "Chinese": "书桌", "EnPhoneticSymbol": "desk", "UsPhoneticSymbol": "desk", "EnAudioFile": "desk.mp3", "UsAudioFile": "desk.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 6, "Part_Of_Speech": "n.", "Chinese": "书桌", "English": "desk", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (7, 7, 'red', '{"WordID": 7, "Word": "red", "PartOfSpeech": "adj.", "Chinese": "红色的", "EnPhoneticSymbol": "red", "UsPhoneticSymbol": "red", "EnAudioFile": "red.mp3", "UsAudioFile": "red.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 7, "Part_Of_Speech": "adj.", "Chinese": "红色的", "English": "red", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (8, 8, 'blue', '{"WordID": 8, "Word": "blue", "PartOfSpeech": "adj.", "Chinese": "蓝色的", "EnPhoneticSymbol": "bluː", "UsPhoneticSymbol": "bluː", "EnAudioFile": "blue.mp3", "UsAudioFile": "blue.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 8, "Part_Of_Speech": "adj.", "Chinese": "蓝色的", "English": "blue", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (9, 9, 'green', '{"WordID": 9, "Word": "green", "PartOfSpeech": "adj.", "Chinese": "绿色的", "EnPhoneticSymbol": "ɡriːn", "UsPhoneticSymbol": "ɡriːn", "EnAudioFile": "green.mp3", "UsAudioFile": "green.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 9, "Part_Of_Speech": "adj.", "Chinese": "绿色的", "English": "green", "Synonyms": "", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (10, 10, 'run', '{"WordID": 10, "Word": "run", "PartOfSpeech": "v.", "Chinese": "跑", "EnPhoneticSymbol": "rʌn", "UsPhoneticSymbol": "rʌn", "EnAudioFile": "run.mp3", "UsAudioFile": "run.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 10, "Part_Of_Speech": "v.", "Chinese": "跑", "English": "run", "Synonyms": "jog", "Antonym": "walk"}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (11, 11, 'read', '{"WordID": 11, "Word": "read", "PartOfSpeech": "v.", "Chinese": "读", "EnPhoneticSymbol": "riːd", "UsPhoneticSymbol": "riːd", "EnAudioFile": "read.mp3", "UsAudioFile": "read.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 11, "Part_Of_Speech": "v.", "Chinese": "读", "English": "read", "Synonyms": "study", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
INSERT INTO D_WordDetail VALUES (12, 12, 'write', '{"WordID": 12, "Word": "write", "PartOfSpeech": "v.", "Chinese": "写", "EnPhoneticSymbol": "raɪt", "UsPhoneticSymbol": "raɪt", "EnAudioFile": "write.mp3", "UsAudioFile": "write.mp3", "LvFrequency": 3, "TestFlag": 0, "ParaphraseList": [{"Word_ID": 12, "Part_Of_Speech": "v.", "Chinese": "写", "English": "write", "Synonyms": "record", "Antonym": ""}], "IndentificationList": [], "NoteList": [], "CollegeExamList": [], "ClassicExamList": [], "AttachList": [], "MatchWordList": []}');
