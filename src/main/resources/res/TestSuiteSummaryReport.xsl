<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:import href="Report.xsl"/>
    <xsl:variable name="title" select="'Summary Report'"/>

    <xsl:template match="TestSuite">
        <table class="summary">
            <tr><th>Suite</th><td><xsl:value-of select="@resource"/></td></tr>
            <tr><th>Start</th><td><xsl:value-of select="@startTime"/></td></tr>
            <tr><th>End</th><td><xsl:value-of select="@endTime"/></td></tr>
            <tr><th>Duration</th><td><xsl:value-of select="@duration"/></td></tr>
        </table>
        <h3>Tests</h3>
        <ul>
            <xsl:for-each select="task">
                <li><xsl:value-of select="@name"/></li>
            </xsl:for-each>
        </ul>
    </xsl:template>
</xsl:stylesheet>
