/*
 * Turns a recognized math parse tree into an indented MathML string. format writes the math and
 * mstyle wrappers and passes the root to the format_ overloads, which dispatch on node kind.
 * Terminals become token elements through OutputState.toMathML, non-terminals follow their
 * selected candidate, and rule nodes go by name to one formatter per construct, each recursing
 * into its children. Columnar operations and long divisions take their own path: it scans table
 * cells and borders, splits them into regions and writes mstack or mlongdiv rows with carries and
 * lines. All output goes through one OutputState, whose indent depth and open <mn> state every
 * call shares, so elements must be opened and closed in matching order.
 */
package com.myscript.edk.java.math;

import com.myscript.engine.Charset;
import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.math.MathBorderData;
import com.myscript.math.MathBorderNode;
import com.myscript.math.MathBorderType;
import com.myscript.math.MathCellData;
import com.myscript.math.MathCellNode;
import com.myscript.math.MathNode;
import com.myscript.math.MathNonTerminalNode;
import com.myscript.math.MathOperationFlags;
import com.myscript.math.MathRuleNode;
import com.myscript.math.MathTableData;
import com.myscript.math.MathTableNode;
import com.myscript.math.MathTerminalNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Holds only static methods and constants; each call to format builds its own OutputState, so
 * separate calls share no mutable state.
 */
public final class ParseTreeToMathML
{
  /**
   * Chooses the value written into the displaystyle attribute of the outer mstyle element.
   */
  private static final boolean DISPLAY_STYLE = true;
  /**
   * Number of spaces OutputState.append writes per nesting level, so a line at depth 3 starts with
   * 6 spaces.
   */
  private static final int INDENT_SPACES = 2;

  /**
   * Returns the whole MathML document for the tree rooted at node. The node is acquired for the
   * duration and disposed in the finally block even when formatting throws, in which case no
   * string is returned.
   */
  public static final String format(MathNode node)
  {
    OutputState output = new OutputState();
    final MathNode n = (MathNode)node.acquire();
    try
    {
      // The outer elements go through startElement and endElement so their content is indented one
      // and two levels; the closing </math> has no newline, so the result does not end with one.
      output.startElement("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n");
      output.startElement("<mstyle displaystyle=\"" + (DISPLAY_STYLE ? "true" : "false") + "\">\n");
      format_(n, output);
      output.endElement("</mstyle>\n");
      output.endElement("</math>");
    }
    finally
    {
      n.dispose();
    }
    return output.toString();
  }

  /**
   * Routes a node to the overload for its runtime kind. The casts are required because Java picks
   * overloads by static type; without them each call would land back in this method. Any other
   * node kind throws AssertionError whether or not assertions are enabled.
   */
  private static final void format_(MathNode node, OutputState output)
  {
    if (node instanceof MathTerminalNode)
      format_((MathTerminalNode)node, output);
    else if (node instanceof MathNonTerminalNode)
      format_((MathNonTerminalNode)node, output);
    else if (node instanceof MathRuleNode)
      format_((MathRuleNode)node, output);
    else
      throw new AssertionError("unknown node type");
  }

  /**
   * Writes one recognized symbol. The selected candidate's label is fetched as UTF-32 bytes and
   * read as native-order 32-bit ints, one code point per int, then handed to toMathML, which
   * expects the byte order mark as its first value.
   */
  private static final void format_(MathTerminalNode node, OutputState output)
  {
    final Charset charset = Charset.create(node.getEngine(), "UTF-32");
    final IntBuffer intBuffer = ByteBuffer.wrap(
      node.getCandidateLabelAt(node.getSelectedCandidateIndex(), charset)).
      order(ByteOrder.nativeOrder()).
      asIntBuffer();
    // An IntBuffer's capacity is the byte count divided by four, so 8 bytes fill an array of two
    // values: the mark and one code point.
    final int[] label = new int[intBuffer.capacity()];
    intBuffer.get(label);
    output.toMathML(label);
    charset.dispose();
  }

  /**
   * Only the selected candidate is formatted and other recognition alternatives are ignored; the
   * candidate may itself be another non-terminal, handled by the same dispatch.
   */
  private static final void format_(MathNonTerminalNode node, OutputState output)
  {
    final MathNode n = node.getCandidateAt(node.getSelectedCandidateIndex());
    format_(n, output);
    n.dispose();
  }

  /**
   * Dispatches a rule by name. Exact names are tested first, then substrings in the order
   * columnar, vertical list, table, so a name containing both columnar and table goes to the
   * columnar formatter. Rules reaching the columnar and table branches must be MathTableNode
   * instances or the cast throws ClassCastException. Upright and slanted fractions produce the
   * same mfrac.
   */
  private static final void format_(MathRuleNode node, OutputState output)
  {
    final String name = node.getName();
    // Checked only with assertions on; a null name would otherwise pass every equals test as false
    // and then fail at the first contains call.
    assert name != null;
    if ("identity".equals(name))
      formatIdentityRule(node, output);
    else if ("horizontal pair".equals(name))
      formatHorizontalPairRule(node, output);
    else if ("fence".equals(name))
      formatFenceRule(node, output);
    else if ("fraction".equals(name) || "slanted fraction".equals(name))
      formatFractionRule(node, output);
    else if ("sqrt".equals(name))
      formatSqrtRule(node, output);
    else if ("subscript".equals(name))
      formatSubscriptRule(node, output);
    else if ("superscript".equals(name))
      formatSuperscriptRule(node, output);
    else if ("subsuperscript".equals(name))
      formatSubsuperscriptRule(node, output);
    else if ("underscript".equals(name))
      formatUnderscriptRule(node, output);
    else if ("overscript".equals(name))
      formatOverscriptRule(node, output);
    else if ("underoverscript".equals(name))
      formatUnderoverscriptRule(node, output);
    else if ("presuperscript".equals(name))
      formatPresuperscriptRule(node, output);
    else if ("vertical pair".equals(name))
      formatVerticalPairRule(node, output);
    else if ("left fence".equals(name))
      formatLeftFenceRule(node, output);
    else if ("presubscript".equals(name))
      formatPresubscriptRule(node, output);
    else if ("overlap".equals(name))
      formatOverlapRule(node, output);
    else if (name.contains("columnar"))
      formatColumnarOperationRule((MathTableNode)node, name, output);
    else if (name.contains("vertical list"))
      formatVerticalListRule(node, output);
    else if (name.contains("table"))
      formatTableRule((MathTableNode)node, output);
    else
    {
      // Thrown rather than asserted, so an unrecognized rule name stops formatting even with
      // assertions disabled.
      throw new AssertionError("unknown rule");
    }
  }

  // fence ::= ( fence_left body fence_right | vertical_line body vertical_line )
  //
  private static final void formatFenceRule(MathRuleNode node, OutputState output)
  {
    // Children are indexed body, left delimiter, right delimiter: the body is child 0 although the
    // grammar above places it between the delimiters.
    assert node.getChildCount() == 3;

    // Only the delimiter's text is needed, so the node is disposed as soon as its label is read.
    final MathNode m = node.getChildAt(1);
    final MathTerminalNode t = (MathTerminalNode)m;
    final String left = t.getCandidateLabelAt(t.getSelectedCandidateIndex());
    m.dispose();
    // mfenced defaults to parentheses, so open is written only for another left delimiter; the
    // start tag stays open so close can be appended below.
    if (!"(".equals(left))
    {
      output.startElement("<mfenced open=\"");
      output.append(left);
      output.append("\"");
    }
    else
      output.startElement("<mfenced");

    final MathNode m2 = node.getChildAt(2);
    final MathTerminalNode t2 = (MathTerminalNode)m2;
    final String right = t2.getCandidateLabelAt(t2.getSelectedCandidateIndex());
    m2.dispose();
    // Likewise close is written only for a right delimiter other than ')'; both branches finish
    // the start tag left open above.
    if (!")".equals(right))
    {
      output.append(" close=\"");
      output.append(right);
      output.append("\">\n");
    }
    else
      output.append(">\n");

    // One mrow around the body keeps mfenced to a single argument, so it inserts no separators
    // between the body's elements.
    output.startElement("<mrow>\n");

    final MathNode child = node.getChildAt(0);
    // A body that is a vertical pair, possibly under identity or non-terminal wrappers, needs an
    // mtable here because formatVerticalPairRule writes only mtr rows. The rule returned by
    // getChildRule serves only as a test and is disposed; the body itself is formatted through
    // child.
    final MathRuleNode vertical = getChildRule(child, "vertical pair");
    if (vertical != null)
    {
      output.startElement("<mtable>\n");
      format_(child, output);
      output.endElement("</mtable>\n");
      vertical.dispose();
    }
    else
      format_(child, output);

    child.dispose();

    output.endElement("</mrow>\n");

    output.endElement("</mfenced>\n");
  }

  // fraction      ::= body fraction_bar body
  // slanted_fraction ::= body slanted_fraction_bar body
  //
  private static final void formatFractionRule(MathRuleNode node, OutputState output)
  {
    // Child 1 is the bar and is never formatted; numerator and denominator are children 0 and 2,
    // each wrapped in mrow so mfrac receives exactly two arguments.
    assert node.getChildCount() == 3;

    output.startElement("<mfrac>\n");

    output.startElement("<mrow>\n");

    final MathNode upper = node.getChildAt(0);
    if (upper != null)
    {
      format_(upper, output);
      upper.dispose();
    }
    else
      output.addElement("<none/>\n");

    output.endElement("</mrow>\n");

    output.startElement("<mrow>\n");

    final MathNode lower = node.getChildAt(2);
    if (lower != null)
    {
      format_(lower, output);
      lower.dispose();
    }
    else
      output.addElement("<none/>\n");

    output.endElement("</mrow>\n");

    output.endElement("</mfrac>\n");
  }

  // horizontal_pair ::= label label
  //
  private static final void formatHorizontalPairRule(MathRuleNode node, OutputState output)
  {
    // No wrapper is written: both children become siblings in whatever row the caller opened, so a
    // chain of pairs flattens into one sequence.
    assert node.getChildCount() == 2;

    final MathNode first = node.getChildAt(0);
    format_(first, output);
    first.dispose();

    final MathNode second = node.getChildAt(1);
    format_(second, output);
    second.dispose();
  }

  private static final void formatIdentityRule(MathRuleNode node, OutputState output)
  {
    // Identity is transparent and formats its only child in place.
    assert node.getChildCount() == 1;

    final MathNode child = node.getChildAt(0);
    format_(child,output);
    child.dispose();
  }

  // left_fence ::= fence_left body
  //
  private static final void formatLeftFenceRule(MathRuleNode node, OutputState output)
  {
    // Child 1 is the opening delimiter and child 0 the body; there is no closing delimiter, so
    // close is written empty to keep mfenced from adding its default ')'.
    assert node.getChildCount() == 2;

    final MathNode m = node.getChildAt(1);
    final MathTerminalNode t = (MathTerminalNode)m;
    final String left = t.getCandidateLabelAt(t.getSelectedCandidateIndex());
    m.dispose();
    if (!"(".equals(left))
    {
      output.startElement("<mfenced open=\"");
      output.append(left);
      output.append("\"");
    }
    else
      output.startElement("<mfenced");

    output.append(" close=\"\">\n");

    output.startElement("<mrow>\n");

    final MathNode child = node.getChildAt(0);
    final MathRuleNode vertical = getChildRule(child, "vertical pair");
    if (vertical != null)
    {
      // Same vertical-pair handling as formatFenceRule, except the table is left-aligned.
      output.startElement("<mtable columnalign=\"left\">\n");
      format_(child, output);
      output.endElement("</mtable>\n");
      vertical.dispose();
    }
    else
      format_(child, output);

    child.dispose();

    output.endElement("</mrow>\n");

    output.endElement("</mfenced>\n");
  }

  // presubscript ::= body label
  //
  private static final void formatPresubscriptRule(MathRuleNode node, OutputState output)
  {
    // mmultiscripts lists the base, then subscript and superscript pairs after it, then
    // <mprescripts/> and pairs before it; each pair is written subscript first, so every slot must
    // be filled.
    assert node.getChildCount() == 2;

    final MathNode child = node.getChildAt(0);
    child.dispose();

    output.startElement("<mmultiscripts>\n");

    // base
    output.startElement("<mrow>\n");
    final MathNode base = node.getChildAt(0);
    format_(base, output);
    base.dispose();
    output.endElement("</mrow>\n");

    // postscripts (empty)
    output.addElement("<none/>\n");
    output.addElement("<none/>\n");

    // prescripts
    output.addElement("<mprescripts/>\n");
    output.startElement("<mrow>\n");
    final MathNode presubscript = node.getChildAt(1);
    format_(presubscript, output);
    presubscript.dispose();
    output.endElement("</mrow>\n");
    output.addElement("<none/>\n");

    output.endElement("</mmultiscripts>\n");
  }

  // presuperscript ::= body label
  //
  private static final void formatPresuperscriptRule(MathRuleNode node, OutputState output)
  {
    assert node.getChildCount() == 2;

    final MathNode child = node.getChildAt(0);
    // The base is tested for a sqrt rule through identity and non-terminal wrappers; the returned
    // rule keeps its own handle after child is disposed and is released once its radicand is
    // fetched.
    final MathRuleNode radical = getChildRule(child, "sqrt");
    child.dispose();
    if (radical != null)
    {
      // a presuperscript in front of a square root is formatted as a radical;
      // this way we generate <mroot> in MathML rather than a multiscript for presuperscript
      final MathNode radicand = radical.getChildAt(1);
      radical.dispose();
      // mroot takes the radicand first and the index second, so the presuperscript label becomes
      // the root's index, as for a 3 written before a square root sign.
      output.startElement("<mroot>\n");
      output.startElement("<mrow>\n");
      format_(radicand, output);
      radicand.dispose();
      output.endElement("</mrow>\n");
      output.startElement("<mrow>\n");
      final MathNode degree = node.getChildAt(1);
      format_(degree, output);
      degree.dispose();
      output.endElement("</mrow>\n");
      output.endElement("</mroot>\n");
    }
    else
    {
      // generate multiscripts with an empty prescripted subscript
      output.startElement("<mmultiscripts>\n");
      output.startElement("<mrow>\n");

      final MathNode base = node.getChildAt(0);
      format_(base, output);
      base.dispose();

      output.endElement("</mrow>\n");
      // postscripts
      output.addElement("<none/>\n");
      output.addElement("<none/>\n");
      // prescripts
      output.addElement("<mprescripts/>\n");
      // prescripted subscript
      output.addElement("<none/>\n");
      output.startElement("<mrow>\n");

      final MathNode exponent = node.getChildAt(1);
      format_(exponent, output);
      exponent.dispose();

      output.endElement("</mrow>\n");
      output.endElement("</mmultiscripts>\n");
    }
  }

  // sqrt          ::= sqrt symbol radicand
  //
  private static final void formatSqrtRule(MathRuleNode node, OutputState output)
  {
    // Child 0 is the radical sign and is skipped; msqrt accepts any number of children, so the
    // radicand needs no mrow.
    assert node.getChildCount() == 2;

    output.startElement("<msqrt>\n");

    final MathNode radicand = node.getChildAt(1);
    format_(radicand, output);
    radicand.dispose();

    output.endElement("</msqrt>\n");
  }

  // subscript       ::= body label
  //
  private static final void formatSubscriptRule(MathRuleNode node, OutputState output)
  {
    // Base and subscript are each wrapped in mrow because msub takes exactly two arguments; a base
    // such as x+y would otherwise spread over several.
    assert node.getChildCount() == 2;

    output.startElement("<msub>\n");

    final MathNode base = node.getChildAt(0);
    output.startElement("<mrow>\n");
    format_(base, output);
    base.dispose();
    output.endElement("</mrow>\n");

    final MathNode subscript = node.getChildAt(1);
    output.startElement("<mrow>\n");
    format_(subscript, output);
    subscript.dispose();
    output.endElement("</mrow>\n");

    output.endElement("</msub>\n");
  }

  // subsuperscript  ::= body label label
  //
  private static final void formatSubsuperscriptRule(MathRuleNode node, OutputState output)
  {
    // msubsup takes base, subscript and superscript in that order, matching children 0, 1 and 2,
    // each kept to one argument by its mrow.
    assert node.getChildCount() == 3;

    output.startElement("<msubsup>\n");

    final MathNode base = node.getChildAt(0);
    output.startElement("<mrow>\n");
    format_(base, output);
    base.dispose();
    output.endElement("</mrow>\n");

    final MathNode subscript = node.getChildAt(1);
    output.startElement("<mrow>\n");
    format_(subscript, output);
    subscript.dispose();
    output.endElement("</mrow>\n");

    final MathNode superscript = node.getChildAt(2);
    output.startElement("<mrow>\n");
    format_(superscript, output);
    superscript.dispose();
    output.endElement("</mrow>\n");

    output.endElement("</msubsup>\n");
  }

  // superscript     ::= body label
  //
  private static final void formatSuperscriptRule(MathRuleNode node, OutputState output)
  {
    // Same shape as formatSubscriptRule, written as msup.
    assert node.getChildCount() == 2;

    output.startElement("<msup>\n");

    final MathNode base = node.getChildAt(0);
    output.startElement("<mrow>\n");
    format_(base, output);
    base.dispose();
    output.endElement("</mrow>\n");

    final MathNode superscript = node.getChildAt(1);
    output.startElement("<mrow>\n");
    format_(superscript, output);
    superscript.dispose();
    output.endElement("</mrow>\n");

    output.endElement("</msup>\n");
  }

  // table can be generated by matrix ::= matrix_left body matrix_right and vertical_table_bars ::= table_bar_gap | table_bar_nogap | table_bar vertical_table_bars
  private static final void formatTableRule(MathTableNode node, OutputState output)
  {
    // Builds a rows-by-columns mtable from the table's dimensions. Child cells are consumed in
    // order through index, so they must be sorted by row and then by column; positions without a
    // cell get an empty mtd.
    output.startElement("<mtable>\n");

    final MathTableData data = node.getData();
    final int childCount = node.getChildCount();
    int index = 0;

    for (int row = 0; row < data.getRowCount(); ++row)
    {
      output.startElement("<mtr>\n");

      for (int column = 0; column < data.getColumnCount(); ++column)
      {
        // Once every child is used, the remaining positions become empty cells.
        if (index < childCount)
        {
          final MathCellNode cell = (MathCellNode)node.getChildAt(index);
          final MathCellData cellData = cell.getData();

          // we will never merge cells
          assert cellData.getColumnStart() == cellData.getColumnStop();
          assert cellData.getRowStart() == cellData.getRowStop();

          if (row == cellData.getRowStart() && column == cellData.getColumnStart())
          {
            output.startElement("<mtd>\n");
            format_(cell, output);
            output.endElement("</mtd>\n");
            ++index;
          }
          else
          {
            output.startElement("<mtd>\n");
            output.addElement("<none/>\n");
            output.endElement("</mtd>\n");
          }
          // Disposed in both branches; a child that did not match is fetched anew for the next
          // position.
          cell.dispose();
        }
        else
        {
          output.startElement("<mtd>\n");
          output.addElement("<none/>\n");
          output.endElement("</mtd>\n");
        }
      }

      output.endElement("</mtr>\n");
    }

    output.endElement("</mtable>\n");
  }

  // underscript     ::= body label
  //
  private static final void formatUnderscriptRule(MathRuleNode node, OutputState output)
  {
    // An absent base leaves an empty mrow, which still counts as munder's first argument.
    assert node.getChildCount() == 2;

    output.startElement("<munder>\n");

    output.startElement("<mrow>\n");
    final MathNode base = node.getChildAt(0);
    if (base != null)
    {
      format_(base, output);
      base.dispose();
    }
    output.endElement("</mrow>\n");

    final MathNode underscript = node.getChildAt(1);
    output.startElement("<mrow>\n");
    format_(underscript, output);
    underscript.dispose();
    output.endElement("</mrow>\n");

    output.endElement("</munder>\n");
  }

  // overscript      ::= body label
  //
  private static final void formatOverscriptRule(MathRuleNode node, OutputState output)
  {
    assert node.getChildCount() == 2;

    output.startElement("<mover>\n");

    final MathNode base = node.getChildAt(0);
    output.startElement("<mrow>\n");
    if (base != null)
    {
      format_(base, output);
      base.dispose();
    }
    output.endElement("</mrow>\n");

    final MathNode overscript = node.getChildAt(1);
    output.startElement("<mrow>\n");
    // The overscript is first rendered into a scratch OutputState whose depth starts at zero, so
    // its text has no indentation and can be compared with the exact single-element strings below.
    // When neither matches, the child is formatted a second time into the real output.
    final OutputState label = new OutputState();
    format_(overscript, label);
    final String content = label.toString();
    if ("<mo> - </mo>\n".equals(content))
    {
      // a minus sign over the base is written as an overline
      output.append("<mo> &#x203E;<!--overline--> </mo>\n");
    }
    else if ("<mo> &#x2227;<!--logical and--> </mo>\n".equals(content))
    {
      // a logical and over the base is written as a circumflex accent
      output.append("<mo> &#x005E;<!--circumflex accent--> </mo>\n");
    }
    else
      format_(overscript, output);
    overscript.dispose();
    output.endElement("</mrow>\n");

    output.endElement("</mover>\n");
  }

  // underoverscript ::= body label label
  //
  private static final void formatUnderoverscriptRule(MathRuleNode node, OutputState output)
  {
    // munderover takes base, underscript and overscript in that order, matching children 0, 1 and
    // 2.
    assert node.getChildCount() == 3;

    output.startElement("<munderover>\n");

    final MathNode base = node.getChildAt(0);
    output.startElement("<mrow>\n");
    format_(base, output);
    base.dispose();
    output.endElement("</mrow>\n");

    final MathNode underscript = node.getChildAt(1);
    output.startElement("<mrow>\n");
    format_(underscript, output);
    underscript.dispose();
    output.endElement("</mrow>\n");

    final MathNode overscript = node.getChildAt(2);
    output.startElement("<mrow>\n");
    format_(overscript, output);
    overscript.dispose();
    output.endElement("</mrow>\n");

    output.endElement("</munderover>\n");
  }

  /**
   * Writes each child as one row of a left-aligned single-column mtable, in child order.
   */
  private static final void formatVerticalListRule(MathRuleNode node, OutputState output)
  {
    final int childCount = node.getChildCount();
    // A list is expected to hold at least two children; the loop itself also handles fewer.
    assert childCount > 1;

    output.startElement("<mtable columnalign=\"left\">\n");
    for (int i = 0; i < childCount; ++i)
    {
      final MathNode child = node.getChildAt(i);
      output.startElement("<mtr>\n");
      output.startElement("<mtd>\n");
      format_(child, output);
      output.endElement("</mtd>\n");
      output.endElement("</mtr>\n");
      child.dispose();
    }
    output.endElement("</mtable>\n");
  }

  // vertical_pair ::= body body
  //
  private static final void formatVerticalPairRule(MathRuleNode node, OutputState output)
  {
    // Writes only mtr rows and leaves the mtable to the caller, as formatFenceRule and
    // formatLeftFenceRule provide. A child that is itself a vertical pair is formatted directly,
    // so its rows join the same table instead of nesting: pair(pair(a,b),c) gives three rows a, b,
    // c.
    assert node.getChildCount() == 2;

    final MathNode upper = node.getChildAt(0);
    // The rule found here only serves as a test and is disposed before the child is formatted.
    final MathRuleNode upperPair = getChildRule(upper, "vertical pair");
    if (upperPair != null)
    {
      upperPair.dispose();
      format_(upper, output);
    }
    else
    {
      output.startElement("<mtr>\n");
      output.startElement("<mtd>\n");
      format_(upper, output);
      output.endElement("</mtd>\n");
      output.endElement("</mtr>\n");
    }
    upper.dispose();

    final MathNode lower = node.getChildAt(1);
    final MathRuleNode lowerPair = getChildRule(lower, "vertical pair");
    if (lowerPair != null)
    {
      lowerPair.dispose();
      format_(lower, output);
    }
    else
    {
      output.startElement("<mtr>\n");
      output.startElement("<mtd>\n");
      format_(lower, output);
      output.endElement("</mtd>\n");
      output.endElement("</mtr>\n");
    }
    lower.dispose();
  }

  // overlap ::= separator separator
  //
  private static final void formatOverlapRule(MathRuleNode node, OutputState output)
  {
    // Child 1 is the strike symbol and child 0 the struck base. The symbol is rendered into a
    // scratch OutputState and its exact text picks the menclose notation; any other symbol throws
    // AssertionError even with assertions disabled.
    assert node.getChildCount() == 2;

    final MathNode overlay = node.getChildAt(1);
    final OutputState label = new OutputState();
    format_(overlay, label);
    final String content = label.toString();
    overlay.dispose();
    if ("<mo> \\ </mo>\n".equals(content))
      output.startElement("<menclose notation=\"updiagonalstrike\">\n");
    else if ("<mo> / </mo>\n".equals(content))
      output.startElement("<menclose notation=\"downdiagonalstrike\">\n");
    else if ("<mo> - </mo>\n".equals(content))
      output.startElement("<menclose notation=\"horizontalstrike\">\n");
    else if ("<mo> &#x00D7;<!--multiplication sign--> </mo>\n".equals(content) || "<mi> X </mi>\n".equals(content))
      output.startElement("<menclose notation=\"updiagonalstrike downdiagonalstrike\">\n");
    else
      throw new AssertionError("unknown symbol");
    // The base is formatted only after the notation is chosen, because the menclose start tag must
    // come first.
    final MathNode base = node.getChildAt(0);
    format_(base, output);
    base.dispose();

    output.endElement("</menclose>\n");
  }

  // formats a columnar operation as a stack or, for divisions, as a long division
  private static final void formatColumnarOperationRule(MathTableNode node, String name, OutputState output)
  {
    // Only the five columnar division names set operationType; any other columnar name leaves it
    // null and is written as a right-aligned mstack.
    MathOperationFlags operationType = null;
    if ("columnar division english".equals(name))
      operationType = MathOperationFlags.DIVISION_ENGLISH;
    else if ("columnar division french".equals(name))
      operationType = MathOperationFlags.DIVISION_FRENCH;
    else if ("columnar division dutch".equals(name))
      operationType = MathOperationFlags.DIVISION_DUTCH;
    else if ("columnar division indian".equals(name))
      operationType = MathOperationFlags.DIVISION_INDIAN;
    else if ("columnar division german".equals(name))
      operationType = MathOperationFlags.DIVISION_GERMAN;

    // doubled marks columns whose cells hold a horizontal pair, which take two stack positions in
    // every row. horizontals and verticals collect borders in child order and are sized one more
    // than the row and column counts.
    final MathTableData data = node.getData();
    final boolean[] doubled = new boolean[data.getColumnCount()];
    final MathBorderData[] horizontals = new MathBorderData[data.getRowCount() + 1];
    final MathBorderData[] verticals = new MathBorderData[data.getColumnCount() + 1];
    int horizontalCount = 0;
    int verticalCount = 0;

    final int childCount = node.getChildCount();
    // The column count marks a separator as not yet found; once found, divisorStop is the column
    // of the left separator and divisorStart that of the right one.
    int divisorStart = data.getColumnCount();
    int divisorStop = data.getColumnCount();
    // partialStop grows to the last column of any shown cell and later bounds the body region.
    int partialStop = 0;

    // First pass: every child is classified before anything is written, because the regions below
    // depend on separator columns and borders found anywhere in the table.
    for (int i = 0; i < childCount; ++i)
    {
      final MathNode child = node.getChildAt(i);
      if (child instanceof MathCellNode)
      {
        final MathCellData cell = ((MathCellNode)child).getData();

        // first, we dispatch each cell from operation type
        boolean show = true;
        if (operationType != null)
        {
          // For an English division the first single-row cell holding a right parenthesis sets
          // divisorStop to its column, so the divisor occupies the columns before it; later
          // parentheses are ignored once divisorStop is set.
          if (operationType == MathOperationFlags.DIVISION_ENGLISH)
          {
            // the divisor ends at the right parenthesis
            if (divisorStop == data.getColumnCount() && cell.getRowStart() == cell.getRowStop())
            {
              final MathTerminalNode separator = getChildTerminal(child, "right parenthesis");
              if (separator != null)
              {
                divisorStop = cell.getColumnStop();
                separator.dispose();
              }
            }
          }
          else if (operationType == MathOperationFlags.DIVISION_FRENCH)
          {
            // The vertical border must already be collected when a cell is reached, so it has to
            // precede the cells in child order; with the border at column 3, only cells stopping
            // at columns 0 to 2 are shown.
            assert verticalCount == 1;
            // only the cells left of the first vertical border belong to the body
            show = cell.getColumnStop() < verticals[0].getPosition();
          }
          else
          {
            String leftSeparator = null;
            String rightSeparator = null;
            if (operationType == MathOperationFlags.DIVISION_DUTCH)
            {
              leftSeparator = "solidus";
              rightSeparator = "reverse solidus";
            }
            else if (operationType == MathOperationFlags.DIVISION_INDIAN)
            {
              leftSeparator = "right parenthesis";
              rightSeparator = "left parenthesis";
            }
            else if (operationType == MathOperationFlags.DIVISION_GERMAN)
            {
              leftSeparator = "colon";
              rightSeparator = "equals sign";
            }
            else
            {
              throw new AssertionError("unknown division type");
            }

            // Separators are looked for only among single-row cells of row 0, and each marker is
            // set by its first match. In a Dutch row 7 / 1 4 \ 2 with the solidus in column 1 and
            // the reverse solidus in column 4, divisorStop is 1, divisorStart is 4 and only
            // columns 2 and 3 are shown; cells on later rows stay shown.
            if (cell.getRowStart() == cell.getRowStop() && cell.getRowStart() == 0)
            {
              if (divisorStop == data.getColumnCount())
              {
                final MathTerminalNode separator = getChildTerminal(child, leftSeparator);
                if (separator != null)
                {
                  divisorStop = cell.getColumnStop();
                  separator.dispose();
                }
              }

              if (divisorStart == data.getColumnCount())
              {
                final MathTerminalNode separator = getChildTerminal(child, rightSeparator);
                if (separator != null)
                {
                  divisorStart = cell.getColumnStop();
                  separator.dispose();
                }
              }

              if (operationType == MathOperationFlags.DIVISION_DUTCH)
              {
                // only the cells between both separators of the first row belong to the body
                show = cell.getColumnStart() > divisorStop && cell.getColumnStop() < divisorStart;
              }
              else if (operationType == MathOperationFlags.DIVISION_INDIAN)
              {
                // only the cells between both separators of the first row belong to the body
                show = cell.getColumnStart() > divisorStop && cell.getColumnStop() < divisorStart;
              }
              else if (operationType == MathOperationFlags.DIVISION_GERMAN)
              {
                // only the cells left of the colon on the first row belong to the body
                show = cell.getColumnStop() < divisorStop;
              }
              else
              {
                throw new AssertionError("unknown division type");
              }
            }
          }
        }

        // Shown cells extend partialStop, and a shown cell holding a horizontal pair marks its
        // column as doubled.
        if (show)
        {
          if (cell.getColumnStop() > partialStop)
            partialStop = cell.getColumnStop();

          // a horizontal pair in a cell marks its column as doubled
          final MathRuleNode overlap = getChildRule(child, "horizontal pair");
          if (overlap != null)
          {
            doubled[cell.getColumnStop()] = true;
            overlap.dispose();
          }
        }
      }
      else if (child instanceof MathBorderNode)
      {
        // Borders are filed by type in the order met; the regions below consume horizontals from
        // the index they are given.
        final MathBorderData border = ((MathBorderNode)child).getData();
        if (border.getType() == MathBorderType.HORIZONTAL)
          horizontals[horizontalCount++] = border;
        else
          verticals[verticalCount++] = border;
      }
      child.dispose();
    }

    // Divisions are written inside an mstyle with an empty decimalpoint attribute around mlongdiv;
    // other operations are a plain right-aligned mstack.
    if (operationType != null)
      output.startElement("<mstyle decimalpoint=\"\">\n");
    else
      output.startElement("<mstack stackalign=\"right\">\n");
    // These bound the final body region written after the branches: first horizontal border to
    // use, first and last row, first column; its last column is partialStop.
    int horizontalStart = 0;
    int start = 0;
    int stop = 0;
    int columnarStart = 0;

    // mlongdiv takes the divisor, then the result, then the stacked body, so each division branch
    // writes those two regions first and pads an absent part with an empty msrow.
    if (operationType == MathOperationFlags.DIVISION_ENGLISH)
    {
      // showTopLeft is false when the parenthesis is in column 0, leaving no divisor columns. When
      // showTopRight holds, row 0 is written as the result and the divisor is read from row 1;
      // otherwise the divisor comes from row 0 and the result is empty.
      final boolean showTopLeft = divisorStop > 0;
      // without a horizontal border on the first row, the first row is a region of its own
      final boolean showTopRight = horizontalCount <= 0 || horizontals[0].getPosition() != 0;

      output.startElement("<mlongdiv longdivstyle=\"lefttop\" stackalign=\"right\">\n");

      if (showTopLeft)
      {
        formatColumnarRegion(node, data, childCount, null, 0, 0, showTopRight ? 1 : 0, showTopRight ? 1 : 0, 0, divisorStop - 1, null, false, output);
      }
      else
      {
        output.startElement("<msrow>\n");
        output.addElement("<none/>\n");
        output.endElement("</msrow>\n");
      }

      if (showTopRight)
      {
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, 0, data.getColumnCount() - 1, null, false, output);
      }
      else
      {
        output.startElement("<msrow>\n");
        output.addElement("<none/>\n");
        output.endElement("</msrow>\n");
      }

      // The first horizontal border is kept out of the body, body rows start below the result row
      // when there is one, and body columns start right after the parenthesis.
      horizontalStart = 1;
      start = showTopRight ? 1 : 0;
      stop = data.getRowCount() - 1;
      columnarStart = divisorStop + 1;
    }
    else if (operationType == MathOperationFlags.DIVISION_FRENCH)
    {
      // showTopLeft is false when the vertical border is at column 0, in which case partialStop
      // becomes -1 and the body region has no columns.
      final boolean showTopLeft = verticalCount <= 0 || verticals[0].getPosition() != 0;

      // The French layout reads the divisor from row 0 and the result from row 1, both from the
      // vertical border's column rightward; showRowIfEmpty turns a missing row into an empty
      // msrow.
      output.startElement("<mlongdiv longdivstyle=\"stackedrightright\" stackalign=\"right\">\n");

      // first row right of the vertical border
      formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, verticals[0].getPosition(), data.getColumnCount() - 1, null, true, output);

      // second row right of the vertical border
      formatColumnarRegion(node, data, childCount, null, 0, 0, 1, 1, verticals[0].getPosition(), data.getColumnCount() - 1, null, true, output);

      // The body then covers every row and the columns left of the border, keeping the first
      // horizontal border out as in the English case.
      horizontalStart = 1;
      start = 0;
      stop = data.getRowCount() - 1;
      partialStop = showTopLeft ? partialStop : -1;
    }
    else if (operationType == MathOperationFlags.DIVISION_DUTCH || operationType == MathOperationFlags.DIVISION_INDIAN || operationType == MathOperationFlags.DIVISION_GERMAN)
    {
      // The longdivstyle value names the notation; the three regions below come from the separator
      // columns found in the first pass.
      if (operationType == MathOperationFlags.DIVISION_DUTCH)
        output.startElement("<mlongdiv longdivstyle=\"left/\\right\" stackalign=\"right\">\n");
      else  if (operationType == MathOperationFlags.DIVISION_INDIAN)
        output.startElement("<mlongdiv longdivstyle=\"left)(right\" stackalign=\"right\">\n");
      else  if (operationType == MathOperationFlags.DIVISION_GERMAN)
        output.startElement("<mlongdiv longdivstyle=\":right=right\" stackalign=\"right\">\n");

      // For Dutch and Indian the divisor lies left of the first separator and the result right of
      // the second; German takes the divisor between colon and equals sign and the dividend left
      // of the colon. The third region is row 0's dividend, written with doubled so its positions
      // line up with the body.
      if (operationType != MathOperationFlags.DIVISION_GERMAN)
      {
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, 0, divisorStop - 1, null, true, output);
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, divisorStart + 1, data.getColumnCount() - 1, null, true, output);
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, divisorStop + 1, divisorStart - 1, doubled, true, output);
      }
      else
      {
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, divisorStop + 1, divisorStart - 1, null, true, output);
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, divisorStart + 1, data.getColumnCount() - 1, null, true, output);
        formatColumnarRegion(node, data, childCount, null, 0, 0, 0, 0, 0, divisorStop - 1, doubled, true, output);
      }

      // Body rows start at row 1 because row 0 was split into the three regions above;
      // horizontalStart stays 0.
      start = 1;
      stop = data.getRowCount() - 1;
      columnarStart = 0;

      // the group position counts the columns up to the last body column, doubled columns twice
      int position = 0;
      // position is minus the width from the start column to partialStop, doubled columns counted
      // twice: with divisorStart 5, partialStop 7 and column 6 doubled, it comes to -4.
      for (int i = operationType == MathOperationFlags.DIVISION_GERMAN ? divisorStop : divisorStart; i <= partialStop; ++i)
      {
        if (doubled[i])
          --position;

        --position;
      }

      // The body rows are wrapped in an msgroup carrying this position; the group is closed after
      // the body region.
      output.startElement("<msgroup position=\"" + String.valueOf(position) + "\">\n");
    }
    else
    {
      // Plain stacks use every row and every column, starting with the first horizontal border.
      stop = data.getRowCount() - 1;
      partialStop = data.getColumnCount() - 1;
    }

    // the remaining body rows
    formatColumnarRegion(node, data, childCount, horizontals, horizontalStart, horizontalCount, start, stop, columnarStart, partialStop, doubled, false, output);

    // msgroup was opened only for these three notations, so it is closed under the same test
    // before the outer elements close in reverse order of opening.
    if (operationType == MathOperationFlags.DIVISION_DUTCH || operationType == MathOperationFlags.DIVISION_INDIAN || operationType == MathOperationFlags.DIVISION_GERMAN)
      output.endElement("</msgroup>\n");

    if (operationType != null)
    {
      output.endElement("</mlongdiv>\n");
      output.endElement("</mstyle>\n");
    }
    else
      output.endElement("</mstack>\n");
  }

  /**
   * Writes rows start..stop of one region as msrow elements, keeping only cells whose columns fall
   * within columnarStart..columnarStop, and writes horizontal borders as msline. Children are
   * scanned in order through childStart, which never moves backward, so cells must be listed row
   * by row. Null horizontals with a zero count write no lines.
   */
  private static final void formatColumnarRegion(MathTableNode node, MathTableData data, int childCount, MathBorderData[] horizontals, int horizontalStart, int horizontalCount, int start, int stop, int columnarStart, int columnarStop, boolean[] doubled, boolean showRowIfEmpty, OutputState output)
  {
    // Buffers the acquired cells of the current row and their data until the row is written.
    final MathCellNode[] columnarRow = new MathCellNode[data.getColumnCount()];
    final MathCellData[] columnarRowData = new MathCellData[data.getColumnCount()];
    int columnarRowCount = 0;
    // Scan position in the child list, kept across rows within this call; each call starts again
    // at the first child.
    int childStart = 0;

    while (start <= stop)
    {
      boolean terminated = false;

      // Collects in-range cells whose first row is the current row. Once something is collected,
      // the first in-range cell of another row ends the scan without advancing childStart, so the
      // next row starts from it; borders and in-range cells seen before any match are passed over.
      while (childStart < childCount && !terminated)
      {
        final MathNode child = node.getChildAt(childStart);
        if (child instanceof MathCellNode)
        {
          final MathCellNode cell = (MathCellNode)child;
          final MathCellData cellData = cell.getData();
          if (cellData.getColumnStart() >= columnarStart && cellData.getColumnStop() <= columnarStop)
          {
            if (cellData.getRowStart() == start)
            {
              // Acquired because the child handle is disposed at the end of this iteration while
              // the cell is still needed for the row.
              columnarRow[columnarRowCount] = (MathCellNode)cell.acquire();
              columnarRowData[columnarRowCount] = cellData;
              ++columnarRowCount;
            }
            else
              terminated = columnarRowCount != 0;
          }
        }
        if (!terminated)
          ++childStart;

        child.dispose();
      }

      if (columnarRowCount != 0)
      {
        // Cells were found: the horizontal border positioned at this row is written first, then
        // the row, and the scan moves on to the next row.
        while (start <= columnarRowData[0].getRowStart())
        {
          // Borders are consumed in order, so a border is written only when the current row
          // reaches its position.
          if (horizontalStart < horizontalCount && horizontals[horizontalStart].getPosition() == start)
          {
            addHorizontalLine(data, horizontals[horizontalStart], columnarStart, columnarStop, doubled, output);
            ++horizontalStart;
          }

          if (start < columnarRowData[0].getRowStart())
            ++start;
          else
          {
            formatColumnarRow(data, columnarRow, columnarRowData, columnarRowCount, columnarStart, columnarStop, doubled, output);

            for (int i = 0; i < columnarRowCount; ++i)
              columnarRow[i].dispose();
            columnarRowCount = 0;
            ++start;
            break;
          }
        }
      }
      else
      {
        // No in-range cell for this row ends the region, since the scan has passed every remaining
        // child; with showRowIfEmpty one empty msrow still gives mlongdiv its divisor or result
        // argument.
        if (showRowIfEmpty)
        {
          output.startElement("<msrow>\n");
          output.addElement("<none/>\n");
          output.endElement("</msrow>\n");
        }
        break;
      }
    }

    // Borders not yet written, such as one below the last row, are appended after the rows.
    while (horizontalStart < horizontalCount)
      addHorizontalLine(data, horizontals[horizontalStart++], columnarStart, columnarStop, doubled, output);

    for (int i = 0; i < columnarRowCount; ++i)
      columnarRow[i].dispose();
  }

  private static final void formatColumnarRow(MathTableData data, MathCellNode[] columnarRow, MathCellData[] columnarRowData, int columnarRowCount, int columnarStart, int columnarStop, boolean[] doubled, OutputState output)
  {
    final CarryLocation[] carriesLocation = new CarryLocation[columnarRowCount];
    final MathNode[] labels = new MathNode[columnarRowCount];
    final MathTerminalNode[] symbols = new MathTerminalNode[columnarRowCount];
    // One flat list for all cells, in cell order; k in the output loop tracks where each cell's
    // carries begin.
    final ArrayList carries = new ArrayList(); // the carry nodes of all cells
    final int[] carriesCount = new int[columnarRowCount];
    int maxCarries = 0;

    for (int i = 0; i < columnarRowCount; ++i)
    {
      carriesLocation[i] = CarryLocation.NONE;
      carriesCount[i] = 0;
      labels[i] = null;
      symbols[i] = null;

      // Unwrap loop: follow selected candidates, identity children and the first child of
      // horizontal pairs until a terminal, a script rule or another rule is reached.
      MathNode child = (MathNode)columnarRow[i].acquire();

      while (!(child instanceof MathTerminalNode))
      {
        MathNode unpack = null;

        if (child instanceof MathNonTerminalNode)
        {
          final MathNonTerminalNode nonTerminal = (MathNonTerminalNode)child;
          unpack = nonTerminal.getCandidateAt(nonTerminal.getSelectedCandidateIndex());
        }
        else if (child instanceof MathRuleNode)
        {
          final MathRuleNode rule = (MathRuleNode)child;
          final String name = rule.getName();
          if ("identity".equals(name))
            unpack = rule.getChildAt(0);
          else if ("horizontal pair".equals(name))
          {
            // A horizontal pair keeps its second child as the cell's symbol and continues with the
            // first child as the label.
            final MathTerminalNode terminal = (MathTerminalNode)rule.getChildAt(1);
            symbols[i] = terminal;
            unpack = rule.getChildAt(0);
          }
          else if ("presuperscript".equals(name))
            carriesLocation[i] = CarryLocation.NW;
          else if ("overscript".equals(name))
            carriesLocation[i] = CarryLocation.N;
          else if ("superscript".equals(name))
            carriesLocation[i] = CarryLocation.NE;
          else if ("subscript".equals(name))
            carriesLocation[i] = CarryLocation.SE;
          else if ("underscript".equals(name))
            carriesLocation[i] = CarryLocation.S;
          else if ("presubscript".equals(name))
            carriesLocation[i] = CarryLocation.SW;
          else
          {
            // Any other rule is kept whole as the label and later formatted as ordinary math.
            labels[i] = (MathNode)rule.acquire();
            break;
          }

          // A script rule places carries: child 0 becomes the label, child 1 is the carry
          // expression collected by getCarryNodes, and the script kind sets the location,
          // superscript giving NE.
          if (carriesLocation[i] != CarryLocation.NONE)
          {
            labels[i] = rule.getChildAt(0);
            final MathNode script = rule.getChildAt(1);
            carriesCount[i] += getCarryNodes(script, carries);
            script.dispose();
            if (maxCarries <= carriesCount[i])
              maxCarries = carriesCount[i];
            break;
          }
        }
        else
          throw new AssertionError("unknown node type");

        // The node being left is disposed before moving down, so the loop holds one wrapper at a
        // time.
        child.dispose();
        child = unpack;
      }

      // a terminal is kept as the label of the cell
      if (child instanceof MathTerminalNode)
        labels[i] = child;
      else
        child.dispose();
    }

    if (carries.size() != 0)
    {
      // one mscarries row per carry level
      for (int j = 0; j < maxCarries; ++j)
      {
        // The row's location comes from the first cell that has carries; cells with another
        // location wrap their carry in an mscarry carrying its own location.
        CarryLocation carryRowLocation = null;
        for (int i = 0; i < columnarRowCount; ++i)
        {
          carryRowLocation = carriesLocation[i];
          if (carryRowLocation != CarryLocation.NONE)
            break;
        }

        // Holds because carries is non-empty, so at least one cell has a location.
        assert carryRowLocation != CarryLocation.NONE;

        if (carryRowLocation == CarryLocation.W)
           output.startElement("<mscarries location=\"w\">\n");

        // N is the default mscarries location, so that branch writes no attribute.
        if (carryRowLocation == CarryLocation.NW)
          output.startElement("<mscarries location=\"nw\">\n");
        else if (carryRowLocation == CarryLocation.N)
          output.startElement("<mscarries>\n");
        else if (carryRowLocation == CarryLocation.NE)
          output.startElement("<mscarries location=\"ne\">\n");
        else if (carryRowLocation == CarryLocation.E)
          output.startElement("<mscarries location=\"e\">\n");
        else if (carryRowLocation == CarryLocation.SE)
          output.startElement("<mscarries location=\"se\">\n");
        else if (carryRowLocation == CarryLocation.S)
          output.startElement("<mscarries location=\"s\">\n");
        else if (carryRowLocation == CarryLocation.SW)
          output.startElement("<mscarries location=\"sw\">\n");
        else
          throw new AssertionError("unknown carry location");

        int k = 0;
        for (int i = 0; i < columnarRowCount; ++i)
        {
          // Columns skipped between the previous cell and this one are padded, doubled columns
          // twice.
          if (i > 0)
          {
            final int start = columnarRowData[i - 1].getColumnStop() + 1;
            for (int spaceCount = start; spaceCount < columnarRowData[i].getColumnStart(); ++spaceCount)
            {
              output.addElement("<none/>\n");
              if (doubled != null && doubled[spaceCount])
                output.addElement("<none/>\n");
            }
          }

          if (carriesCount[i] >= maxCarries - j)
          {
            // The cell's carry for this row, counted from its first entry in the flat list and
            // shifted by the top rows it leaves empty.
            final int indexElement = k + j - (maxCarries - carriesCount[i]);
            if (carryRowLocation != carriesLocation[i])
            {
              if (carriesLocation[i] == CarryLocation.W)
                 output.startElement("<mscarry location=\"w\">\n");

              if (carriesLocation[i] == CarryLocation.NW)
                output.startElement("<mscarry location=\"nw\">\n");
              else if (carriesLocation[i] == CarryLocation.N)
                output.startElement("<mscarry location=\"n\">\n");
              else if (carriesLocation[i] == CarryLocation.NE)
                output.startElement("<mscarry location=\"ne\">\n");
              else if (carriesLocation[i] == CarryLocation.E)
                output.startElement("<mscarry location=\"e\">\n");
              else if (carriesLocation[i] == CarryLocation.SE)
                output.startElement("<mscarry location=\"se\">\n");
              else if (carriesLocation[i] == CarryLocation.S)
                output.startElement("<mscarry location=\"s\">\n");
              else if (carriesLocation[i] == CarryLocation.SW)
                output.startElement("<mscarry location=\"sw\">\n");
              else
                throw new AssertionError("unknown carry location");
            }

            // addElement with an empty string writes nothing but closes an <mn> left open by a
            // numeric carry before the next tag.
            format_((MathNode)carries.get(indexElement), output);
            output.addElement("");

             if (carryRowLocation != carriesLocation[i])
              output.endElement("</mscarry>\n");

            // A doubled column reserves a second slot in each carries row as well.
            if (doubled != null && doubled[columnarRowData[i].getColumnStop()])
              output.addElement("<none/>\n");
          }
          else
          {
            output.addElement("<none/>\n");
            if (doubled != null && doubled[columnarRowData[i].getColumnStop()])
              output.addElement("<none/>\n");
          }

          k += carriesCount[i];
        }

        // Pads after the last cell up to the region's last column; no padding is written before
        // the first cell.
        for (int spaceCount = columnarRowData[columnarRowCount - 1].getColumnStop() + 1; spaceCount <= columnarStop; ++spaceCount)
        {
          output.addElement("<none/>\n");
          if (doubled != null && doubled[spaceCount])
            output.addElement("<none/>\n");
        }
        output.endElement("</mscarries>\n");
      }
    }

    output.startElement("<msrow>\n");

    int previousStop = 0;
    int i = 0;
    for (; i < columnarRowCount; ++i)
    {
      if (i > 0)
      {
        for (int spaceCount = previousStop; spaceCount < columnarRowData[i].getColumnStart(); ++spaceCount)
        {
          output.addElement("<none/>\n");
          if (doubled != null && doubled[spaceCount])
            output.addElement("<none/>\n");
        }
      }
      // previousStop is the first column after this cell, so the next gap runs from there to the
      // next cell's start.
      previousStop = columnarRowData[i].getColumnStop() + 1;

      if (labels[i] != null)
      {
        format_(labels[i], output);
      }
      else
        output.addElement("<none/>\n");

      if (symbols[i] != null)
        format_(symbols[i], output);
      else if (doubled != null && doubled[columnarRowData[i].getColumnStop()])
        output.addElement("<none/>\n");
    }

    // i equals columnarRowCount here; formatColumnarRegion calls this only for rows with at least
    // one cell, so i - 1 is valid.
    for (int spaceCount = columnarRowData[i - 1].getColumnStop() + 1; spaceCount <= columnarStop; ++spaceCount)
    {
      output.addElement("<none/>\n");
      if (doubled != null && doubled[spaceCount])
        output.addElement("<none/>\n");
    }

    output.endElement("</msrow>\n");

    // Labels, symbols and carries were held across both outputs and are released only now.
    for (i = 0; i < columnarRowCount; ++i)
    {
      if (labels[i] != null)
        labels[i].dispose();
      if (symbols[i] != null)
        symbols[i].dispose();
    }

    for (i = 0; i < carries.size(); ++i)
      ((MathNode)carries.get(i)).dispose();
  }

  /**
   * Appends the carry nodes under node to collect, top to bottom, and returns how many were added.
   * Vertical pairs are split: the upper child is collected recursively, then the walk continues
   * into the lower one, so pair(1, pair(2, 3)) adds 1, 2, 3 and returns 3. The walk stops at a
   * terminal or any rule other than identity or vertical pair, and that node is collected for the
   * caller to dispose.
   */
  private static final int getCarryNodes(MathNode node, ArrayList collect)
  {
    int carryCount = 0;
    MathNode child = (MathNode)node.acquire();

    while (!(child instanceof MathTerminalNode))
    {
      MathNode unpack;

      if (child instanceof MathNonTerminalNode)
      {
        final MathNonTerminalNode nonTerminal = (MathNonTerminalNode)child;
        unpack = nonTerminal.getCandidateAt(nonTerminal.getSelectedCandidateIndex());
      }
      else if (child instanceof MathRuleNode)
      {
        final MathRuleNode rule = (MathRuleNode)child;
        final String name = rule.getName();
        assert name != null;
        unpack = null;

        if ("identity".equals(name))
          unpack = rule.getChildAt(0);
        else if ("vertical pair".equals(name))
        {
          final MathNode remainder = rule.getChildAt(0);
          carryCount += getCarryNodes(remainder, collect);
          remainder.dispose();
          unpack = rule.getChildAt(1);
        }
      }
      else
      {
        throw new AssertionError("unknown node type");
      }

      // A rule where the walk stops is kept rather than disposed, since it is added to collect
      // below.
      if (unpack != null)
        child.dispose();
      else
        break;

      child = unpack;
    }

    collect.add(child);
    ++carryCount;

    return carryCount;
  }

  /**
   * Writes one msline for a horizontal border. A border spanning exactly the region writes a bare
   * msline; otherwise length counts the border's columns and position the columns right of it up
   * to columnarStop, doubled columns twice. A border on columns 2..3 with columnarStop 5 and
   * nothing doubled gives position 2 and length 2.
   */
  private static final void addHorizontalLine(MathTableData data, MathBorderData node, int columnarStart, int columnarStop, boolean[] doubled, OutputState output)
  {
    if (node.getStart() == columnarStart && node.getStop() == columnarStop)
      output.addElement("<msline/>\n");
    else
    {
      int length = 0;
      for (int i = node.getStart(); i <= node.getStop(); ++i)
      {
        if (doubled != null && doubled[i])
          ++length;
        ++length;
      }

      int position = 0;
      for (int i = node.getStop() + 1; i <= columnarStop; ++i)
      {
        if (doubled != null && doubled[i])
          ++position;
        ++position;
      }

      output.addElement("<msline position=\"" + String.valueOf(position) + "\" length=\"" + String.valueOf(length) + "\"/>\n");
    }
  }

  /**
   * Looks through non-terminals and identity rules for a terminal whose name equals label, or any
   * terminal when label is null. Returns an acquired terminal the caller must dispose, or null on
   * a name mismatch or on reaching any other rule.
   */
  private static final MathTerminalNode getChildTerminal(MathNode node, String label)
  {
    if (node instanceof MathTerminalNode)
    {
      final MathTerminalNode terminal = (MathTerminalNode)node;
      if (label == null || terminal.getName().equals(label))
        return (MathTerminalNode)terminal.acquire();
      else
        return null;
    }
    else if (node instanceof MathNonTerminalNode)
    {
      final MathNonTerminalNode nonTerminal = (MathNonTerminalNode)node;
      final MathNode unpack = nonTerminal.getCandidateAt(nonTerminal.getSelectedCandidateIndex());
      final MathTerminalNode terminal = getChildTerminal(unpack, label);
      unpack.dispose();
      return terminal;
    }
    else if (node instanceof MathRuleNode)
    {
      final MathRuleNode rule = (MathRuleNode)node;
      if (rule.getName().equals("identity"))
      {
        final MathNode unpack = rule.getChildAt(0);
        final MathTerminalNode terminal = getChildTerminal(unpack, label);
        unpack.dispose();
        return terminal;
      }
    }

    return null;
  }

  /**
   * Looks through non-terminals and identity rules for the first other rule, returning it acquired
   * when its name equals name, or whatever its name when name is null; terminals give null. An
   * identity rule is never returned, even when asked for by name.
   */
  private static final MathRuleNode getChildRule(MathNode node, String name)
  {
    if (node instanceof MathTerminalNode)
      return null;
    else if (node instanceof MathNonTerminalNode)
    {
      final MathNonTerminalNode nonTerminal = (MathNonTerminalNode)node;
      final MathNode unpack = nonTerminal.getCandidateAt(nonTerminal.getSelectedCandidateIndex());
      final MathRuleNode rule = getChildRule(unpack, name);
      unpack.dispose();
      return rule;
    }
    else if (node instanceof MathRuleNode)
    {
      final MathRuleNode r = (MathRuleNode)node;
      if (r.getName().equals("identity"))
      {
        final MathNode unpack = r.getChildAt(0);
        final MathRuleNode rule = getChildRule(unpack, name);
        unpack.dispose();
        return rule;
      }
      else if (name == null || r.getName().equals(name))
        return (MathRuleNode)r.acquire();
    }

    return null;
  }

  /**
   * Accumulates the MathML text with indentation and tracks an open <mn>, so digits from one label
   * form a single number element. startElement, endElement and addElement each close such an <mn>
   * first, which keeps the nesting balanced.
   */
  private static final class OutputState
  {
    private final StringBuffer destination;
    /**
     * True after a newline; the next other character is preceded by indent * INDENT_SPACES spaces.
     */
    private boolean startOfLine;
    /**
     * Nesting depth, raised by startElement and lowered by endElement; an open <mn> counts as one
     * level.
     */
    private int indent;
    /**
     * True while an <mn> is open and digits are being written straight into destination.
     */
    private boolean number;
    /**
     * True once the open number holds its one '.' or ','; a second one no longer joins the number.
     */
    private boolean dot;

    public OutputState()
    {
      super();
      destination = new StringBuffer();
      // startOfLine starts false, so text written before the first newline gets no indentation.
      startOfLine = false;
      indent = 0;
      number = false;
      dot = false;
    }

    public final String toString()
    {
      return destination.toString();
    }

    /**
     * Indentation is written at the first character of each line, not at the newline, so a depth
     * change in between still applies; endElement lowers the depth before appending, which lines
     * its closing tag up with the opening tag.
     */
    final void append(String element)
    {
      for (int i = 0; i < element.length(); ++i)
      {
        final char c = element.charAt(i);
        if (c == '\n')
        {
          destination.append(c);
          startOfLine = true;
        }
        else
        {
          if (startOfLine)
          {
            // indent
            for (int j = 0; j < indent * INDENT_SPACES; ++j)
              destination.append(' ');
            startOfLine = false;
          }
          destination.append(c);
        }
      }
    }

    final void startElement(String element)
    {
      // Closing an open <mn> first undoes the level its startElement added, then this element adds
      // its own.
      if (number == true)
      {
        number = false;
        dot = false;
        append(" </mn>\n");
        --indent;
      }

      append(element);
      ++indent;
    }

    final void endElement(String element)
    {
      if (number == true)
      {
        number = false;
        dot = false;
        append(" </mn>\n");
        --indent;
      }

      // Lowered before appending so the closing tag sits at the depth of its opening tag.
      --indent;
      append(element);
    }

    final void addElement(String element)
    {
       if (number == true)
      {
        number = false;
        dot = false;
        append(" </mn>\n");
        --indent;
      }

      append(element);
    }

    /**
     * Two passes. First each code point is rewritten into an ASCII string: &, < and > become
     * entity references, and every code point outside 0x20..0x7E becomes an uppercase hex
     * reference of at least four digits (0x3B1 gives "&#x03B1;", while 0x1D53B keeps its five
     * digits). The second pass splits that string into <mn>, <mo>, <mtext> and <mi> elements. The
     * number and dot flags outlive the call, so an <mn> left open here is closed by the next
     * element written, from this label or from the caller.
     */
    final void toMathML(int[] content)
    {
      // the engine gives us a BOM (FEFF) at the beginning of the output;
      // we discard it and write the characters outside printable ASCII as
      // hexadecimal character references
      final StringBuffer replace = new StringBuffer();
      // The loop below starts at index 1 whatever the first value holds, so the mark is dropped
      // even with assertions off.
      assert content[0] == 0xfeff;
      for (int i = 1; i < content.length; ++i)
      {
        final int c = content[i];
        char mapped = 0;
        String replacement = null;

        if (c == '&')
          replacement = "&amp;";
        else if (c == '<')
          replacement = "&lt;";
        else if (c == '>')
          replacement = "&gt;";
        else if (c >= 0x20 && c <= 0x7e) // printable ASCII characters
          mapped = (char)c;
        else
        {
          // Uppercase digits are required because the tables below list entries such as &#x222B;
          // in uppercase, and startsWith is case-sensitive.
          final String hex = Integer.toHexString(c).toUpperCase();
          replace.append("&#x"); // hexadecimal NCR for Unicode
          // pad the code point to at least 4 hexadecimal digits
          for (int j = 0; j < 4 - hex.length(); ++j)
            replace.append('0');
          replace.append(hex);
          // The terminating ';' is appended after the hex digits by the common step below.
          mapped = ';';
        }
        if (replacement != null)
          replace.append(replacement);
        else
          replace.append(mapped);
      }

      // Second pass: index walks the escaped string, and runStart counts the characters just
      // before index that matched no table and wait to be written as one <mi>.
      int index = 0;
      int runStart = 0;

      while (index < replace.length())
      {
        final char c = replace.charAt(index);
        // A digit flushes any pending identifier run as <mi>, then opens an <mn> unless one is
        // open; the digit goes straight into destination, on the line the <mn> start tag began.
        // Input 12 gives <mn> 12 </mn>, closed by whichever element is written next.
        if (c >= '0' && c <= '9')
        {
          if (runStart > 0)
          {
            startElement("<mi> ");
            append(replace.substring(index - runStart, index));
            endElement(" </mi>\n");
            runStart = 0;
          }
          if (number != true)
          {
            startElement("<mn> ");
            number = true;
          }
          destination.append(c);
        }
        else if ((c == '.' || c == ',') && number == true && dot == false)
        {
          destination.append(c);
          dot = true;
        }
        else
        {
          String[][] stringTable = null;
          String entity = null;
          int entityIndex = 0;

          // firstly, the simple symbols encoding to be matched as soon as possible with the string
          stringTable = new String[][] {
            // simple
            {"(", null},
            {")", null},
            {"[", null},
            {"]", null},
            {"{", null},
            {"|", null},
            {"}", null},
            {";", null},
            {",", null},
            {":", null},
            // extended symbols
            {"&#x2026;", "horizontal ellipsis"},
            {"&#x220B;", "contains as member"},
            {"&#x2227;", "logical and"},
            {"&#x2228;", "logical or"},
            {"&#x2200;", "for all"},
            {"&#x2203;", "there exists"},
            {"&#x2204;", "there does not exist"},
            {"&#x2208;", "element of"},
            {"&#x2209;", "not an element of"},
            {"&#x220C;", "does not contain as member"},
            {"&#x2282;", "subset of"},
            {"&#x2283;", "superset of"},
            {"&#x2284;", "not a subset of"},
            {"&#x2285;", "not a superset of"},
            {"&#x2286;", "subset of or equal to"},
            {"&#x2287;", "superset of or equal to"},
            {"&#x2288;", "neither a subset of nor equal to"},
            {"&#x2289;", "neither a superset of nor equal to"},
            {"&#x2264;", "less-than or equal to"},
            {"&#x2265;", "greater-than or equal to"},
            {"&gt;", null},
            {"&lt;", null},
            {"&#x223C;", "tilde operator"},
            {"&#x2262;", "not identical to"},
            {"&#x2260;", "not equal to"},
            {"=", null},
            {"&#x221D;", "proportional to"},
            {"&#x2225;", "parallel to"},
            {"&#x2243;", "asymptotically equal to"},
            {"&#x2261;", "identical to"},
            {"&#x226A;", "much less-than"},
            {"&#x226B;", "much greater-than"},
            {"&#x2218;", "ring operator"},
            {"&#x2190;", "leftwards arrow"},
            {"&#x2191;", "upwards arrow"},
            {"&#x2192;", "rightwards arrow"},
            {"&#x2193;", "downwards arrow"},
            {"&#x2194;", "left right arrow"},
            {"&#x2195;", "up down arrow"},
            {"&#x2196;", "north west arrow"},
            {"&#x2197;", "north east arrow"},
            {"&#x2198;", "south east arrow"},
            {"&#x2199;", "south west arrow"},
            {"&#x21D0;", "leftwards double arrow"},
            {"&#x21D1;", "upwards double arrow"},
            {"&#x21D2;", "rightwards double arrow"},
            {"&#x21D3;", "downwards double arrow"},
            {"&#x21D4;", "left right double arrow"},
            {"&#x21D5;", "up down double arrow"},
            {"+", null},
            {"-", null},
            {"&#x00B1;", "plus-minus sign"},
            {"&#x2210;", "n-ary coproduct"},
            {"&#x2211;", "n-ary summation"},
            {"&#x222B;", "integral"},
            {"&#x222C;", "double integral"},
            {"&#x222D;", "triple integral"},
            {"&#x222E;", "contour integral"},
            {"&#x222F;", "surface integral"},
            {"&#x2230;", "volume integral"},
            {"&#x220F;", "n-ary product"},
            {"&#x2229;", "intersection"},
            {"&#x222A;", "union"},
            {"*", null},
            {".", null},
            {"&#x00D7;", "multiplication sign"},
            {"&#x00B7;", "middle dot"},
            {"%", null},
            {"\\", null},
            {"/", null},
            {"&#x00F7;", "division sign"},
            {"&#x2220;", "angle"},
            {"&#x2202;", "partial differential"},
            {"&#x2207;", "nabla"},
            {"!", null},
            {"@", null},
            {"?", null},
            {"&#x221A;", "square root"},
            {"&amp;", null},
            {"'", null},
            {"_", null},
            {"&#x2295;", "circled plus"},
            {"&#x2296;", "circled minus"},
            {"&#x2297;", "circled times"},
            {"&#x2299;", "circled dot operator"},
            {"&#x27E8;", "mathematical left angle bracket"},
            {"&#x27E9;", "mathematical right angle bracket"},
            {"&#x2252;", "approximately equal to or the image of"},
            {"&#x2030;", "per mille sign"},
            {"&#x22A5;", "up tack"},
            {"&#x2205;", "empty set"},
            {"&#x00AC;", "not sign"},
            {"&#x21BC;", "leftwards harpoon with barb upwards"},
            {"&#x21C0;", "rightwards harpoon with barb upwards"},
            {"&#x21BD;", "leftwards harpoon with barb downwards"},
            {"&#x21C1;", "rightwards harpoon with barb downwards"},
            {"&#x21CB;", "leftwards harpoon over rightwards harpoon"},
            {"&#x21CC;", "rightwards harpoon over leftwards harpoon"},
            {"&#x2110;", "n-ary coproduct"},
            {"&#x2226;", "not parallel to"},
            {"&#x2244;", "not asymptotically equal to"},
            {"&#x2245;", "approximately equal to"},
            {"&#x2246;", "approximately but not actually equal to"},
            {"&#x2247;", "neither approximately nor actually equal to"},
            {"&#x2248;", "almost equal to"},
            {"&#x2249;", "not almost equal to"},
            {"&#x224A;", "almost equal or equal to"},
            {"&#x226E;", "not less-than"},
            {"&#x226F;", "not greater-than"},
            {"&#x2270;", "not less-than nor equal to"},
            {"&#x2271;", "not greater-than nor equal to"},
            {"&#x22C9;", "left normal factor semidirect product"},
            {"&#x22CA;", "right normal factor semidirect product"},
            {"&#x22EE;", "vertical ellipsis"},
            {"&#x2308;", "left ceiling"},
            {"&#x2309;", "right ceiling"},
            {"&#x230A;", "left floor"},
            {"&#x230B;", "right floor"},
            {"&#x25A1;", "white square"},
            {"&#x25B3;", "white up-pointing triangle"},
            {"&#x27E6;", "mathematical left white square bracket"},
            {"&#x27E7;", "mathematical right white square bracket"},
            {"&#x299E;", "angle with s inside"},
            {"&#x2AFB;", "triple solidus binary relation"},
            {"&#x22F0;", "up right diagonal ellipsis"},
            {"&#x22F1;", "down right diagonal ellipsis"},
            {"&#x2213;", "minor-or-plus sign"},
            {"&#x2234;", "therefore"},
            {"&#x2235;", "because"},
            {"&#x2266;", "less-than over equal to"},
            {"&#x2267;", "greater-than over equal to"},
            {"&#x2312;", "arc"}
          };

          boolean match = false;
          // The first entry that prefixes the rest of the string wins. The tables are tried in the
          // order operators, text, identifiers, so a string listed twice goes to the earliest.
          // Entries are written in escaped form because matching runs on the escaped string, which
          // is why "<" is listed as "&lt;".
          String remainder = replace.substring(index);
          for (entityIndex = 0; entityIndex < stringTable.length; ++entityIndex)
          {
            if (remainder.startsWith(stringTable[entityIndex][0]))
            {
              match = true;
              break;
            }
          }

          // On a match the pending identifier run is written first so elements keep input order,
          // then the entry's escaped text becomes an <mo>, followed by its name as an XML comment
          // when it has one.
          if (match)
          {
            if (runStart > 0)
            {
              startElement("<mi> ");
              append(replace.substring(index - runStart, index));
              endElement(" </mi>\n");
            }

            startElement("<mo> ");
            append(stringTable[entityIndex][0]);
            if (stringTable[entityIndex][1] != null)
            {
              append("<!--");
              append(stringTable[entityIndex][1]);
              append("-->");
            }
            endElement(" </mo>\n");

            entity = stringTable[entityIndex][0];
          }
          else
          {
            // secondly, the international string table to be matched as soon as possible with the string
            stringTable = new String[][] {
              {"&#x20AC;", "euro sign"},
              {"&#x00A5;", "yen sign"},
              {"&#x00A2;", "cent sign"},
              {"&#x00A3;", "pound sign"},
              {"&#x20A9;", "won sign"},
              {"#", null},
              {"$", null},
              {"&#x00A9;", "copyright sign"},
              {"&#x2102;", "double-struck capital C"},
              {"&#x2115;", "double-struck capital N"},
              {"&#x211A;", "double-struck capital Q"},
              {"&#x211D;", "double-struck capital R"},
              {"&#x2124;", "double-struck capital Z"},
              {"&#x1D53B;", "mathematical double-struck capital d"},
              {"&#x2111;", "black-letter capital i"},
              {"&#x211C;", "black-letter capital r"},
              {"&#x2113;", "script small l"},
              {"&#x2131;", "script capital F"},
              {"&#x2112;", "script capital L"}
            };

            // With no operator match, the same remainder is tried against this table, and a match
            // becomes <mtext>.
            for (entityIndex = 0; entityIndex < stringTable.length; ++entityIndex)
            {
              if (remainder.startsWith(stringTable[entityIndex][0]))
              {
                match = true;
                break;
              }
            }

            if (match)
            {
              if (runStart > 0)
              {
                startElement("<mi> ");
                append(replace.substring(index - runStart, index));
                endElement(" </mi>\n");
              }

              startElement("<mtext> ");
              append(stringTable[entityIndex][0]);
              if (stringTable[entityIndex][1] != null)
              {
                append("<!--");
                append(stringTable[entityIndex][1]);
                append("-->");
              }
              endElement(" </mtext>\n");

              entity = stringTable[entityIndex][0];
            }
            else
            {
              // thirdly, the identifier string table to be matched as soon as possible with the string
              stringTable = new String[][] {
                {"&#x221E;", "infinity"},
                {"&#x210F;", "planck constant over two pi"},
                {"&#x03B1;", "greek small letter alpha"},
                {"&#x03B2;", "greek small letter beta"},
                {"&#x03B3;", "greek small letter gamma"},
                {"&#x03B4;", "greek small letter delta"},
                {"&#x03B5;", "greek small letter epsilon"},
                {"&#x03B7;", "greek small letter eta"},
                {"&#x03B6;", "greek small letter zeta"},
                {"&#x03B8;", "greek small letter theta"},
                {"&#x03B9;", "greek small letter iota"},
                {"&#x03BA;", "greek small letter kappa"},
                {"&#x03BB;", "greek small letter lambda"},
                {"&#x00B5;", "micro sign"},
                {"&#x03BD;", "greek small letter nu"},
                {"&#x03BE;", "greek small letter xi"},
                {"&#x03C0;", "greek small letter pi"},
                {"&#x03C1;", "greek small letter rho"},
                {"&#x03C3;", "greek small letter sigma"},
                {"&#x03C4;", "greek small letter tau"},
                {"&#x03C5;", "greek small letter upsilon"},
                {"&#x03D5;", "greek phi symbol"},
                {"&#x03C6;", "greek small letter phi"},
                {"&#x03C7;", "greek small letter chi"},
                {"&#x03C8;", "greek small letter psi "},
                {"&#x03C9;", "greek small letter omega"},
                {"&#x0393;", "greek capital letter gamma"},
                {"&#x0394;", "greek capital letter delta"},
                {"&#x0398;", "greek capital letter theta"},
                {"&#x039B;", "greek capital letter lambda"},
                {"&#x039E;", "greek capital letter xi"},
                {"&#x03A0;", "greek capital letter pi"},
                {"&#x03A3;", "greek capital letter sigma"},
                {"&#x03A5;", "greek capital letter upsilon"},
                {"&#x03A6;", "greek capital letter phi"},
                {"&#x03A9;", "greek capital letter omega"},
                {"&#x03A8;", "greek capital letter psi"}
              };

              // Last comes the identifier table, whose matches become <mi> with their name as a
              // comment.
              for (entityIndex = 0; entityIndex < stringTable.length; ++entityIndex)
              {
                if (remainder.startsWith(stringTable[entityIndex][0]))
                {
                  match = true;
                  break;
                }
              }

              if (match)
              {
                if (runStart > 0)
                {
                  startElement("<mi> ");
                  append(replace.substring(index - runStart, index));
                  endElement(" </mi>\n");
                }

                startElement("<mi> ");
                append(stringTable[entityIndex][0]);
                if (stringTable[entityIndex][1] != null)
                {
                  append("<!--");
                  append(stringTable[entityIndex][1]);
                  append("-->");
                }
                endElement(" </mi>\n");

                entity = stringTable[entityIndex][0];
              }
            }
          }

          if (entity != null)
          {
            // Skips the whole matched entry, e.g. 8 characters for "&#x2211;", and starts a new
            // run.
            index += entity.length();
            runStart = 0;
            continue;
          }

          // No table matched, so the character joins the pending identifier run: s, i, n in a row
          // become one <mi> sin </mi>.
          ++index;
          ++runStart;

          continue;
        }
        ++index;
      }

      // A run still pending at the end is written as the last <mi>; an <mn> still open is left for
      // the caller's next element to close.
      if (runStart > 0)
      {
        startElement("<mi> ");
        append(replace.substring(index - runStart, index));
        endElement(" </mi>\n");
      }
    }
  }

  /**
   * Positions a carry can take around its digit, with NONE marking a cell without carries;
   * formatColumnarRow maps each other value to the matching mscarries or mscarry location
   * attribute.
   */
  private static final class CarryLocation extends TypeSafeEnum
  {
    private static final long serialVersionUID = 1L;

    public static final CarryLocation NONE = new CarryLocation();
    public static final CarryLocation W    = new CarryLocation();
    public static final CarryLocation NW   = new CarryLocation();
    public static final CarryLocation N    = new CarryLocation();
    public static final CarryLocation NE   = new CarryLocation();
    public static final CarryLocation E    = new CarryLocation();
    public static final CarryLocation SE   = new CarryLocation();
    public static final CarryLocation S    = new CarryLocation();
    public static final CarryLocation SW   = new CarryLocation();
  }
}
