// Replacement for the word translation library, which no registry here serves: hears a tapped word.
package translate.coder.translate;

public interface WordListennerTran {
    void translateWord(String word);
}
