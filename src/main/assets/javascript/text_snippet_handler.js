/*
 * The post page's own script, linked by util/StylesConfig.getDetailHtmlBodyTextPrefix after jQuery.
 * The body stands in #detailsText; a position in it counts the characters of its text nodes in
 * document order (the text the snippet indexes are kept in).
 *
 * The app calls these functions through javascript: URLs:
 * - ui/widget/WebView: loadSelectionLocation, clearSelection, loadSelectionText, selectAllText and
 *   loadSnippetDataForSelection, answered through CustomWebViewJavascriptInterface
 *   (selectionLocationLoaded, selectionLoaded, textSelectedForNoteSnippet);
 * - ui/adapter/DetailAdapter and DetailPinPostFragment: init, selectForTooltip,
 *   highlightSelection(snippet JSON, animate) and removeSelection([1]), answered through Android
 *   (top, tooltipSelectionLoaded, log);
 * - ConvoMain.getCommentSnippetHighlightedText: highlightSelection(snippet JSON, 0, 1), answered
 *   through Android.highlightedText with the body's HTML, the snippet between two markers.
 */
var NOTE_SNIPPET_TYPE = 'welrelor.components.snippet.NotesSnippet';
var HIGHLIGHT_CLASS = 'snippet_highlight';
var START_MARKER = 'start_selection_comment_snippet_text';
var END_MARKER = 'end_selection_comment_snippet_text';

function log(message) {
    if (window.Android && Android.log) Android.log(String(message));
}

function bodyText() {
    return document.getElementById('detailsText');
}

/** The text nodes of the body, in document order. */
function textNodes() {
    var nodes = [], root = bodyText();
    if (!root) return nodes;
    var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
    while (walker.nextNode()) nodes.push(walker.currentNode);
    return nodes;
}

/** The position in the body of a DOM point. */
function textIndex(node, offset) {
    var range = document.createRange();
    range.selectNodeContents(bodyText());
    range.setEnd(node, offset);
    return range.toString().length;
}

/** The DOM point {node, offset} at a position in the body, or null for a body without text. */
function textPoint(index) {
    var nodes = textNodes();
    for (var i = 0; i < nodes.length; i++) {
        if (index <= nodes[i].length) return {node: nodes[i], offset: index};
        index -= nodes[i].length;
    }
    var last = nodes[nodes.length - 1];
    return last ? {node: last, offset: last.length} : null;
}

/** The selection in the body as {range, start, end, text}, or null when nothing is selected. */
function selectedRange() {
    var selection = window.getSelection();
    if (!bodyText() || selection.rangeCount === 0 || selection.isCollapsed) return null;
    var range = selection.getRangeAt(0);
    var start = textIndex(range.startContainer, range.startOffset);
    var end = textIndex(range.endContainer, range.endOffset);
    return {range: range, start: Math.min(start, end), end: Math.max(start, end), text: range.toString()};
}

/** Selects a range and tells the app where it is. */
function select(range) {
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
    loadSelectionLocation();
}

/** Reports the selection's box in CSS pixels, for the selection menu to stand by it. */
function loadSelectionLocation() {
    var selected = selectedRange();
    if (!selected || !window.CustomWebViewJavascriptInterface) return;
    var rect = selected.range.getBoundingClientRect();
    CustomWebViewJavascriptInterface.selectionLocationLoaded(Math.round(rect.top), Math.round(rect.left),
            Math.round(rect.bottom), Math.round(rect.right));
}

function clearSelection() {
    window.getSelection().removeAllRanges();
}

/** Hands the selected text to the app, which copies it. */
function loadSelectionText() {
    var selected = selectedRange();
    if (selected && window.CustomWebViewJavascriptInterface) CustomWebViewJavascriptInterface.selectionLoaded(selected.text);
}

function selectAllText() {
    if (!bodyText()) return;
    var range = document.createRange();
    range.selectNodeContents(bodyText());
    select(range);
}

/** Hands the selection to the comment box as a note snippet; a blank selection gives none. */
function loadSnippetDataForSelection() {
    var selected = selectedRange();
    if (!selected || !selected.text.trim() || !window.CustomWebViewJavascriptInterface) return;
    CustomWebViewJavascriptInterface.textSelectedForNoteSnippet(JSON.stringify({
        type: NOTE_SNIPPET_TYPE,
        data: {source: 'note', text: selected.text, textStartIndex: selected.start, textEndIndex: selected.end,
            beginIndex: selected.start, endIndex: selected.end}
    }));
}

/** Keeps the selection menu by the selection while its handles are dragged. */
function init() {
    document.addEventListener('selectionchange', loadSelectionLocation);
}

/**
 * The snippet's range in the body: the occurrence of its text nearest to its kept start (any run of
 * white space matching any other, or none, as the text may have been laid out anew), else the kept
 * range while it fits the body; null when neither does.
 */
function snippetRange(snippet) {
    var body = bodyText() ? bodyText().textContent : '', best = null, match;
    var words = (snippet.text || '').trim();
    if (words) {
        var pattern = new RegExp(words.split(/\s+/).map(function (word) {
            return word.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
        }).join('\\s*'), 'g');
        while ((match = pattern.exec(body)) !== null) {
            if (best === null || Math.abs(match.index - snippet.textStartIndex) < Math.abs(best.start - snippet.textStartIndex)) {
                best = {start: match.index, end: match.index + match[0].length};
            }
        }
    }
    if (best === null && snippet.textStartIndex < snippet.textEndIndex && snippet.textEndIndex <= body.length) {
        best = {start: snippet.textStartIndex, end: snippet.textEndIndex};
    }
    return best;
}

/** Wraps the body text from start to end in highlight spans, one a text node; returns them. */
function wrapRange(start, end) {
    var spans = [], position = 0;
    textNodes().forEach(function (node) {
        var from = Math.max(start - position, 0), to = Math.min(end - position, node.length);
        position += node.length;
        if (from >= to) return;
        var piece = from > 0 ? node.splitText(from) : node;
        if (to - from < piece.length) piece.splitText(to - from);
        var span = document.createElement('span');
        span.className = HIGHLIGHT_CLASS;
        piece.parentNode.insertBefore(span, piece);
        span.appendChild(piece);
        spans.push(span);
    });
    return spans;
}

/**
 * Shows a snippet in the body. With returnHtml 1 the body's HTML goes back to the app with the
 * snippet between the markers; otherwise the snippet is highlighted (faded in with animate 1) and
 * the app is told how far down the page it starts, to scroll there.
 */
function highlightSelection(json, animate, returnHtml) {
    try {
        var snippet = JSON.parse(json);
        removeSelection();
        var found = snippetRange(snippet);
        if (returnHtml == 1) {
            if (found) {
                var end = textPoint(found.end);
                end.node.insertData(end.offset, END_MARKER);
                var start = textPoint(found.start);
                start.node.insertData(start.offset, START_MARKER);
            }
            Android.highlightedText(bodyText().innerHTML);
        } else if (found) {
            var spans = $(wrapRange(found.start, found.end));
            if (animate == 1) spans.css('opacity', 0).animate({opacity: 1}, 400);
            if (window.Android && Android.top) Android.top(spans.first().offset().top);
        }
    } catch (e) {
        log('highlightSelection: ' + e);
    }
}

/** Clears the selection and, unless tooltipOnly is 1, the snippet highlight. */
function removeSelection(tooltipOnly) {
    clearSelection();
    if (tooltipOnly == 1 || !bodyText()) return;
    $('.' + HIGHLIGHT_CLASS).contents().unwrap();
    bodyText().normalize();
}

/** Selects the body's first word, where the note snippet tooltip points, and reports its place. */
function selectForTooltip() {
    var match = /\S+/.exec(bodyText() ? bodyText().textContent : '');
    if (!match) return;
    var start = textPoint(match.index), end = textPoint(match.index + match[0].length);
    var range = document.createRange();
    range.setStart(start.node, start.offset);
    range.setEnd(end.node, end.offset);
    select(range);
    var rect = range.getBoundingClientRect(), scrolled = window.pageYOffset;
    if (window.Android && Android.tooltipSelectionLoaded) {
        Android.tooltipSelectionLoaded(rect.left, rect.top + scrolled, (rect.top + rect.bottom) / 2 + scrolled, rect.bottom + scrolled);
    }
}
