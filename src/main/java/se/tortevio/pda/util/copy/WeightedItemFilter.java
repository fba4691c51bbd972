package se.tortevio.pda.util.copy;

/**
 * Rewrites item ids matching a pattern; ids that do not match come back unchanged.
 */
public class WeightedItemFilter
{
    // Weight will be represented by how many "w" :s there are
    // Checksum will be represented by "W"
    // "n" matches any character
    // Other characters will be compared to actual value
    // Example: nwwwwWnn
    String pattern;
    String replaceWith;
    String modifiedItemId;

    public String modifyItemId(String itemId)
    {

        // modifiedItemId is left over from the last match, so this instance is not meant for
        // concurrent use.
        if(patternMatches(itemId))
            return modifiedItemId;
        else
            return itemId;

    }

    private boolean patternMatches(String itemId)
    {
        // Length must equal the pattern exactly; a null id never matches.
        if(itemId == null || itemId.length() != pattern.length())
            return false;

        char[] patternChars = pattern.toCharArray();
        char[] itemIdChars = itemId.toCharArray();
        char charCompared;
        int chkSumIndex = -1;
        int j = 0;
        for(int i = 0; i < patternChars.length; i++)
        {
            charCompared = patternChars[i];
            if(charCompared == 'n' || charCompared == 'w' || charCompared == 'W')
            {
                if(charCompared == 'w')
                {
                    // The j-th 'w' takes the j-th character of replaceWith, which must be at least
                    // as long as the count of 'w's.
                    itemIdChars[i] = replaceWith.charAt(j);
                    j++;
                }
                else if(charCompared == 'W')
                {
                    chkSumIndex = i;
                    // Zeroed first so the checksum is computed with this position contributing
                    // nothing.
                    itemIdChars[i] = '0';
                }
            }
            else if(charCompared != itemIdChars[i])
            {
                return false;
            }
        }

        if(chkSumIndex != -1)
        {
            // The checksum covers the whole rewritten id; any non-digit throws
            // NumberFormatException.
            itemIdChars[chkSumIndex] = eanChecksum(itemIdChars).charAt(0);
        }

        modifiedItemId = new String(itemIdChars);
        return true;
    }

    /**
     * Weights are 1 at even indexes and 3 at odd ones, counted from the left. Example "0120":
     * evens 0+2=2, odds (1+0)*3=3, total 5, check digit 10-5=5.
     */
    private String eanChecksum(char[] ean)
    {
        int oddSum = 0;
        int evenSum = 0;
        int checkSum = 0;

        // Sum the digits at even and odd positions separately
        for (int i = 0; i < ean.length; i++) {
            if (i % 2 == 0)
                evenSum += Integer.parseInt(ean[i] + "");
            else
                oddSum += Integer.parseInt(ean[i] + "");
        }

        // Multiply the odd sum by 3
        oddSum *= 3;

        // Add up the two sums
        checkSum = oddSum + evenSum;

        // Modulo the result by 10 and subtract the value from 10 to get the checkSum
        checkSum = 10 - checkSum % 10;

        // In the special case where the checksum is 10, replace it with 0.
        if (checkSum == 10)
            checkSum = 0;

        return Integer.toString(checkSum);
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    public void setReplaceWith(String replaceWith)
    {
        this.replaceWith = replaceWith;
    }
}
