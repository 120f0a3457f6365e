/*
 * Inserts an empty URL or IMG tag pair at the cursor of an EditText and places the cursor between
 * the tags, all inside the constructor.
 */
package com.syledor.tapatalkpro.util;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

public final class TagInserter
{
  private EditText editText = null;
  private Editable editable = null;
  private int tagLength = 0;
  private String urlTag = "[URL][/URL]";
  private String imgTag = "[IMG][/IMG]";

  /**
   * Mode 0 inserts [URL][/URL] and mode 1 inserts [IMG][/IMG]. For example, with the cursor at 10,
   * inserting the 11-character URL pair moves it to 21, and stepping back 6, the length of the
   * closing tag, leaves it at 15, just after [URL].
   */
  public TagInserter(EditText paramEditText, int paramInt)
  {
    this.editText = paramEditText;
    this.editable = this.editText.getText();
    switch (paramInt)
    {
    case 0:
      this.tagLength = this.urlTag.length();
      this.editable.insert(this.editText.getSelectionStart(), this.urlTag, 0, this.tagLength);
      break;
    case 1:
      this.tagLength = this.imgTag.length();
      this.editable.insert(this.editText.getSelectionStart(), this.imgTag, 0, this.tagLength);
      break;
    default:
      break;
    }
    // Move the cursor back between the opening and closing tag
    Selection.setSelection(this.editable, this.editText.getSelectionStart() - 6);
  }
}
