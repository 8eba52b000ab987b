/*
 * The post page's script under a custom theme (util/StylesConfig.getDetailHtmlBodyTextPrefix): the
 * same logic as text_snippet_handler.js, loaded in its place; the theme's look is in
 * css/post_detail_stylehm.css.
 */
document.write("<script type='text/javascript' src='file:///android_asset/javascript/text_snippet_handler.js'></script>");
