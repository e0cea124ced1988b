/**
 * Stores up to 100 records in parallel arrays (flag, kind, text, time, all at the same index) and
 * builds Russian messages by filling placeholder characters in fixed templates. respond reads the
 * kind of the latest record, counts how many stored records share that kind, picks a template
 * (kinds 0 and 1 give lie messages, 2 and 3 truth messages) and fills it through formatMessage and
 * replaceChar. buildResult totals kinds 0 and 1 against kinds 2 and 3 for a summary. record must
 * have been called at least once before respond, which reads index recordCount - 1.
 */
public class LieTracker 
{

  public String label = "";
  public int recordCount = 0;
  public boolean[] flags = new boolean[100];
  public byte[] kinds = new byte[100];
  public String[] texts = new String[100];
  public long[] times = new long[100];
  public int marker = 0;

  public LieTracker(String label)
  {
    this.label = label;
  }

  public void record(boolean flag, byte kind, String text, long time)
  {
    // Once 100 records are stored, further calls are dropped without notice.
    if (recordCount < 100)
    {
      flags[recordCount] = flag;
      kinds[recordCount] = kind;
      texts[recordCount] = text;
      times[recordCount] = time;
      recordCount++;
    }
  }

  // Placeholders: '¶' is the given value, '¤' the label, '§' the count.
  public String respond(String value)
  {
    int count = 0;
    String text = "";
    // The count includes the latest record itself, so it is at least 1; for kinds 0, 3, 0 it is 2,
    // which selects the repeated-lie template.
    count = countKind(kinds[recordCount - 1]);
    System.out.println(kinds[recordCount - 1] + " c:" + count);
    if (kinds[recordCount - 1] == 3)
    {
      if (count == 1)
      {
        text = "¶, остынь! ¤ говорит правду.";
      }
      else
      {
        text =
          "¶, тебе ¤ §-раз говорят правду. Тебе следует наконец-то начать доверять.\t\t\t";
      }
    }
    else
    if (kinds[recordCount - 1] == 2)
    {
      text = "¶, вероятно ¤ говорит правду.\t\t\t";
    }
    else
    if (kinds[recordCount - 1] == 0)
    {
      if (count == 1)
      {
        text = "¶, это непостижимо, ¤ обманывает!\t\t\t";
      }
      else
      {
        text = "¶, тебя обманывают уже в §-раз!!!";
      }
    }
    else
    if (kinds[recordCount - 1] == 1)
    {
      text = "¶, вероятно ¤ врет.\t\t";
    }
    // A kind outside 0–3 leaves text empty, and the empty template is what gets formatted.
    return formatMessage(text, value, count);
  }

  private String formatMessage(String rawText, String value, int count) 
  {
    System.out.println("input text" + rawText);
    String answer = rawText;
    answer = replaceChar(answer, '¶', value);
    answer = replaceChar(answer, '¤', label);
    answer = replaceChar(answer, '§', "" + count);
    System.out.println("output text" + answer);
    return answer;
  }

  public static String replaceChar(String text, char c, String replacement)
  {
    String[] tokens = TextSplitter.split(text, c);
    String result = tokens[0];
    // Puts the replacement between each pair of adjacent pieces, so every occurrence of c is
    // replaced.
    for (int x = 1; x < tokens.length; x++)
    {
      result = result + replacement + tokens[x];
    }
    return result;
  }

  public static String replaceFirstChar(String text, char c, String replacement)
  {
    String[] tokens = TextSplitter.split(text, c);
    String result = tokens[0];
    // Only the first separator gets the replacement; later ones are put back as c, which lets
    // buildResult fill two '§' one call at a time.
    if (tokens.length > 1)
    {
      result = result + replacement;
      result = result + tokens[1];
    }
    for (int x = 2; x < tokens.length; x++)
    {
      result = result + c + tokens[x];
    }
    return result;
  }

  public int countKind(byte value)
  {
    int count = 0;
    for (int x = 0; x < (recordCount); x++)
    {
      if (kinds[x] == value)
      {
        count++;
      }
    }
    return count;
  }

  public String buildResult(String value)
  {
    String text =
      " \n" +
      " Результат: \n" +
      " ¤, тебя раскрыли, ты  §-раз соврал и §-раз сказал правду!";
    text = replaceChar(text, '¶', value);
    text = replaceChar(text, '¤', label);
    // Each '§' is filled in order: first the lie count, then the truth count.
    text = replaceFirstChar(text, '§', "" + (countKind((byte)0) + countKind((byte)1)));
    text = replaceFirstChar(text, '§', "" + (countKind((byte)3) + countKind((byte)2)));
    return text;
  }


}
