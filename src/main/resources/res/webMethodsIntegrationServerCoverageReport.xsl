<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:import href="Report.xsl"/>
    <xsl:variable name="title" select="'webMethods Integration Server Coverage'"/>
</xsl:stylesheet>
