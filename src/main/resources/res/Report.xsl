<?xml version="1.0" encoding="UTF-8"?>
<!-- Common layout of the results reports: a titled HTML page that shows the report data as a tree. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8" indent="yes"/>

    <xsl:param name="locale" select="'en'"/>
    <xsl:param name="contextName" select="''"/>
    <xsl:variable name="title" select="'Report'"/>

    <xsl:template match="/">
        <html lang="{$locale}">
            <head>
                <meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
                <title><xsl:value-of select="$title"/></title>
                <link rel="stylesheet" type="text/css" href="report.css"/>
            </head>
            <body>
                <h1><xsl:value-of select="$title"/></h1>
                <xsl:if test="$contextName != ''">
                    <h2><xsl:value-of select="$contextName"/></h2>
                </xsl:if>
                <xsl:apply-templates/>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="Running">
        <p class="running">Running</p>
    </xsl:template>

    <xsl:template match="*">
        <div class="element">
            <span class="name"><xsl:value-of select="local-name()"/></span>
            <xsl:for-each select="@*">
                <xsl:text> </xsl:text>
                <span class="attribute"><xsl:value-of select="concat(local-name(), '=', .)"/></span>
            </xsl:for-each>
            <xsl:if test="text()[normalize-space()]">
                <pre><xsl:value-of select="normalize-space(string-join(text(), ' '))"/></pre>
            </xsl:if>
            <xsl:apply-templates select="*"/>
        </div>
    </xsl:template>
</xsl:stylesheet>
