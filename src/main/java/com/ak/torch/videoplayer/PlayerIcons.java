/*
 * Builds eight image drawables once, when the class is initialized, from Base64 text held in the
 * source. Each public static field passes its string literal to the single private helper. The
 * helper turns the text into bytes, the bytes into a Bitmap, and the Bitmap into a BitmapDrawable.
 * Because the fields are static, the decoding runs in declaration order on the first access to the
 * class. Every later read of a field returns that same drawable object. The class keeps no other
 * state and has no methods callers can invoke.
 */
package com.ak.torch.videoplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

/**
 * Callers read the fields directly, for example PlayerIcons.embeddedIconB. Touching any one field
 * runs the whole static initializer, so all eight strings are decoded before the first value is
 * returned.
 */
public final class PlayerIcons {

  // Embedded PNG icons, stored as Base64 and decoded when the class loads
  public static BitmapDrawable embeddedIconA = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAMAAAD04JH5AAAA0lBMVEUAAAAAAACwsLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAxMTEAAAAAAAAAAAAAAADS0tJcXFxWVlYAAACysrIAAAD9/f3W1tbFxcW9vb1ra2tkZGQAAAAAAADv7++xsbFHR0cuLi4AAAD6+vrIyMi1tbV2dnZOTk7y8vLr6+vm5uaXl5d+fn4+Pj43Nzf29vbx8fHCwsKhoaGcnJySkpKJiYl5eXkAAADMzMyDg4Pi4uLf39/c3NzZ2dn////f4E0lAAAARXRSTlNzALkDQG4gUT1raGJeJg9cHQyAZFcSCdKQjSK6TPzVyMKWkkgt7LqIgFr4yr2ai/Hp46qehYL08MawraijnBnNoODd29gPMgEyAAAD4klEQVR42rzOS5KDIBQF0Gs9fooKFMIg5SyZZBPZ/7J63tEgCJwVHAwl4uel9m2eRg7wcZq3Xb0+cSiRHXAL2yYcmja2uCGtPECCaSRoJmhIKAuQeI64ZHwKqh5Y1YQMk1qrBqxENmmrBR4GRcyjSkAYFDPidmCVuEWutwKkOG7iisoDVqMCbQsDxFAJo5JAmFHNHPIDC0dFfMkNKFTGsgK0ozpJ1wPRoAETrwacRhPaXQusHo349UrAeTTjXToQNRrSMRWgN5p6UyIg0Zj8HWBojv0KLOhgOQ8Ejg54OAvQjC5mOgkwdMKOAxbd2KMAeXTj6SCg0JH6DgR0Fb4CEl3J/wHxx0ud7SQQA2AUPsIwshMICfu+g4AIiIIEo877v5LtgBq8wE5bPBdz2y/zp+Wfc38BRihW2j4XsVDmHFBGrfXEE9XbmFc+A2RQ6+Ada65s/QICvUEzcfZTsya+452l14hAV2ArzodBwxMtWph1+wNIo1jI80IArYUkNAYYlf4GRIMCYDcWgtoWk6JfgHA8OIBV0xPdm+wQD58ALhoAaL9JwmSGdu4J0NEDwMuj3KE/RLPOERCO6QJY3xnvEAv7ABdtALTfJeGguYPrAxxdgPkOjg9IWAHI+Tv0pgQvIQFZDAFQ/JCEQonAZQUgZQ6A17kkBN8hJQCOPsB8B0cARlYAUKxr7JAXgIglACz9HSo51IvckMYagFzF32GPemnKJgDzHcp0rQJgvwm0QxfHMuC0w2aJUg5V2wAoFSShXkShKnn7ANj3VHfIk9QCqO0w/3uHJHEtgOoOhTWXixO7EgCmcocGl4sRuRqAYV8IBlwsAtcDwMTzHtDPHPBZvdmsIAhEUXhhCFaC/QitUmoRhJCYge70/V+qcRHUIkbvucOZmSfw717vPec7hf0C+K/A4UdYT2uD7SN0XIZnaxkCjcjy9M15DPZGJGzF9hZgTjWnFfN/RvTfsfZA8lw4kPBHMtWhtBIMpYpj+SAYy7HFBF8Qj8qrWS1YzZDlFBcJUmw9x2WSnYZA8ZILdhs9iaaX2WeYSIWLhTEq07UlJFsnESRU4oLxFZRqR1QyjxGx+tbBpsE6AuT6Znr69waT61HDomtBw2K5ZdOYd/6xbMYLatkITatSzbSS2HaFvm23DB7Z6xmX6a91O3s/OfU61u3WN/Oabt/zAQY6wsGHWOgYDx9k4qNcdJiNj/PxgUY+0smHWulYLx9s5qPdfLidj/ebWgCqEQg4OO1Iq9BCLvyYDz/oZE52UKn+LNywmzk5GvfLQw88ehD59CD06kHs14PgswfR76/we/LnziXhd3r8/w0DiaJ7pAgOQwAAAABJRU5ErkJggg==");

  /**
   * Decoded right after embeddedIconA, since static initializers run top to bottom. If an earlier
   * decode throws, this one never runs. The class then fails with ExceptionInInitializerError, and
   * any later access to the class gets NoClassDefFoundError.
   */
  public static BitmapDrawable embeddedIconB = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAAGEAAABhCAMAAADx2D+RAAAAqFBMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8j1z1tAAAAN3RSTlMAA+76BiLyCn7p5PWjNdte4MRVLygkE72gbEQb1LQYzsiXPDkqHsC4rp1yQJOHeUipjGRbDlFNPPbWxwAAA+hJREFUaN612mlXslAQB/A/IKuISLjgvmvmkpXO9/9mzzHLZyBUwPH3rnPK2zjLvVdBNso0sFrzrm0Qkep0my0rCBVIUSqrnkF/GU1rIrBK6eCqdJ3a2pXwiHCv0j32RkdRbz3KRHOnKGIyJ8bwvYFnl+mKZQV56Us60wajqK1f3uz+pLpvpi3k9vPld3t+EX+9M1OryxpSkhEpOQL4/nt1fSv0cONTQi1zyqun6vcj816f7BbJMD6RhekSkfeZKeRKstpGGbqjMyQyVpnbqO1RzLxxt8d8olY/Z1Fw3p1kvKikBsinPiDOCe8sMJ/ln11r4uwbS0xtWisoICjHotCvJtmhFYqZqLFcXEm3OdACFDX1Y72XXovv2g7FzZxYXyBFxCIoIrSJqaaUkRbhMRWebkNHQmmwxqMOsVQgwaoJbOp7Yj4Sfel08LhSjR8S4iXbCyBhxtviNbbnv0PGBzF8A1t0IIQfH3psyG8h5UVLDeLdhJgWP+Nc1o0gR+dB6L+9UAKeE8TmZ6auIOmFb0bn/z3oQBRvu/O0/oSsarLrzDfI+iqz0aGc+tmEsGWiJcbAE98m65R7SOuzFRaA2YG4LtvrFNQh75UFEWIGeRFbIUAD8saxVH8BqB/fRBdqxHqugXb3+8bahxyDLpr4+vgZt74OMeza0mWbUu0pw8/h41xuQPXYZIIT2y/kJ5MGfq2HFJf+e84Ke54HlZ9vpLR5P9jsLgwxw0saQnR56YrgNyKtqqDJC0tO39WIaPAGM3a8kR1O7WMdgAmLrTCBvC8EsWuLvAbC2B1VXgeKwYtJ3MwELybqQ9oLEEt1FdLGiU31HcLM0woKm0xlE7LaZvJ0I34OP191iQ8/UbMDvvlsCdlT7OrnXd88K9emhTOdmFAyhGnalaIlOPTc1HOmJpcJq42LBfFjoBB9wX6o0BNGx2J87U6hdmSabQmuoUq/TzNHv/HRkyXxgdwWcUqN19MOjxoNSkioG2yJcgWPicrT2/dssut4xKf2kRoYMc4MxR00Nz05Q2L8KYoKtKGJVA2PGHVSNAeaf7Wj6g4x5QMKUNY3kxjaxG0U5NVvkn1zdoYOcUMd+RxttkA63SOubJVyHemJ/Lt13qhRjNfO/t2fQTTsZ/jFEcX1Kplev3qKvmVm/26XW9yNw1z57Lvd+/QaJXjbWzmfjFT2/XQmSmRQ0tCqKGnb/XHtnItim6+2Oy79VZ7vq+PO7wuV6u1oNNB+D1o68qos6Yqy7Q08PxZls9iImboaZdIboyh9Y9M99r7+2H67a918bsY9lvAwZWItUp/96a0qgk8Y1QPrtdl11P/PL00zvvo/ZTpve+evc5EAAAAASUVORK5CYII=");

  /**
   * Decoded independently of the neighbouring fields: each initializer makes its own helper call,
   * and no bytes or bitmaps are reused between them.
   */
  public static BitmapDrawable embeddedIconC = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAMAAAD04JH5AAAAS1BMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADz8/MAAAAAAAAAAAB4eHgAAAAAAADy8vL///+3i5ooAAAAGHRSTlNzAG0DXWJPQA4gJ1gSaBw88goiPpxIMPDM/w1wAAACdElEQVR42sTUSXbCMBBF0U+VGquzsAk57H+lcUgfg7GFrHrTP6h7NBAOJQ29zyaoRAQQJRVM9v1wKGkzYPA2JNwsBetniqoAdlbjQdo6PkzVB7A7E1ZFZ8fVATEnbCjlWBXQG2zO9NUAo0JRaqwCcArFKfc0IBo8lYlPATgTnowylwN6jQrpvhDAFpWyXAKIClVTcTvAEypGfivghMqdNgHYoHqG1wMGhR1Sw1pAp7FLulsEzO83EaD4frlgGTBo7JgeHgE4YNcCPwAY7JxZBljsnl0CeDTI3wdEQoMo3gOwQpMU3wFYNMreBvRoVn8LwBrN0nwDkNGwPAdENC3OAAZNM/8BDo1z/wABjVN/ASPW9nI8vhRs88Y/AIW1HS+X49K29Qmw9Q+6TJVs8/pfACMBMD+ADhIAdN+ALAPIXwBOMoDEnwAHGQDcJ+AsBTh/AJikAMRXgIMUAO4KsHIAewVoOYB+B3SQA6CbAF4S4CeAlQTYCRAkAWECkCSADuggCUCHURYw4lUW8IqTLOAEIwswCLKAACULUEiygASSBZA8ALIAyAPemrdjFABhIIiiBlKEYKfg/W9qYyOCkBR5s62NICa7O//zT8BfgP+G/CDiRzG/jPh1zBsS3pLxppS35X4w4aMZH075eM4XFH5Fw5dUfE3HF5V+VcuX1XxdrwKLPSey8aEVj+1KHwgur3Pi2bf6O7qt2+KqaeE1j+89wLAW4TgSIRaO8XiQyaNcHGbzOJ8HGj3S6aFWjvV6sNmj3R5u93i/Fxy84hEguXjNx4tOXvUKkN287hcgPAYonwHSa4D2GyA+B6jfT7V/+b2VweL6/w36lkY8Pt4Z7QAAAABJRU5ErkJggg==");

  public static BitmapDrawable embeddedIconD = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAADoAAABECAMAAADnTdarAAAApVBMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////+4/eNVAAAANnRSTlMA0sNpEPpVCu7civMD6eGtLPz2wDonyKRgFAa7s56FWUsX18+Uj315bmZGQjAjqHVkG82XH9Grs/PMAAACfklEQVRIx+2W2ZaiMBCGa2RVFoF2xQ13x90eJ+//aPMXOVHmNNCmb/qmvwtPIfkwqVRJ6IdvxNk0vVH3K+ZpKUBo6pudQOTstM1ZAu3NFeKsa24EWPu/oFMB/1Mx7UO0DCKojeJUvGZUbw4bML09fVBx6da63SZnNqKP6oRvzKvNg4sBvTkV1eJCek6VebVwu+1QmUr+CDcn5aLfEqBFVK7SkBczK629Nqf2SpUqHROkal5UzJzTO0z3QDUq7TCkry6iSSCeNLtUqxLvXEeGW+vpydTWq5GFUcRcRJGzQ+Wq01oNSbLGuD3vP54R9we2BMusUJH5pSnDoScrewXTpipYff7UyH88RiAjIfafXlBNTv5Uxvc4D/G5q1cLxWBFMkZNLYjwLOMllToYOpbhFeFJQ6XJY0PniAY66tx71BEm/0dH5cwmcoPOSLeWesfgjJgpClZHxaXaHwNdoqeuVBEMsFF66hYVqNRET8U8e6ppA+1fHalc/9VTJ7ydzBjtqaeGanAgxEZL7eTNBrrc7FpqG+2u/lmSVEftPMYuuYc01BQXoaOeYeuoK+40NfEgzXPVekk1hCqlI6Kp3CH39oK6jzHwTswbIu69Gb8ys7ROVZOMs8e/y4YDvyeeeNtK1RCxzMnNRa86MlyIAmOzQqXoRIzfyMtBYra8gts81r9z1v+/m53D4DdjhPg+GdSpnJqFU3Z0eRNglVaqmYVnRzXngd6tQj0mVccBxuaFB4dylQ8wW6ok4oOGdSlVp9zqNZhjAdpmierbGdWziTmPXaVqkblwPfupap/A1/6Cu0UTp8/uu4dFkzY7S+Rc6KuH/2Cob3JfhFbjSD98F/8AQj6FlHkwTR4AAAAASUVORK5CYII=");

  public static BitmapDrawable embeddedIconE = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAADoAAABECAMAAADnTdarAAAArlBMVEUAAAD///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8tivQqAAAAOXRSTlMABPjt/PQSDBugj+jOWiHx5cgrCNvBt3U3MrKFbxatpUHg05WAe2xHIw+riXJnYFFNPC8n2Ju8Va8PMnTyAAADfklEQVRIx52X6WKiMBSF2QTcN3Cr29jWrdrWrZ37/i825yYmFQOM5f4Ak/iRw8kNSazfRKdV3liFwq4R9Yuhr0TOqRDZcYp2areJ2vbjf7/5ax9yO4+C4cwpaYUnyH19lBxUCbH6kVt7VO63QxwjWRpD7vHhkUC8EVVFaV0iennQnzJAb2/hKsox0YLlNv6bTX4MprmyFLrEc4ZCdvMzn1yfgbSOFqNl7gtyn7gBmejM88iDC7IWWoxWfVy/ILfLxRcWkzO4dYeNDSyBfuCyh9yBbINvFE1yra1ch3DLmdGE1aqV7eulg90ZW7tURe6gR3Tu6vY22peZ1pYSLr4LuToabnLq2WFDxCBia4e3JMutJKwgoi/taM8hFcpaHZAbdRM1UyK4J6JCt9ELrHu5h7sJVcLLCxufGHDcazzbyb+5RM/ShfK2gZsa3TruRw++7BOSkuL+BEpbdH2VwMVr4X5BfiR8ubcEiafEte2fxIDpf4jGWeREyUV0Y9KZEXqiHlc/C91quYjNQvbFMcIQymmVEd/i+6Kjg15i7TsNc1C/SnS5rajoR4WcjTnoDKoSH4UNnjWVPyOicjb6wX0Yk8rz1QRqM5opt8z3W8c9lYKvUMRoplyf77eVNTUV9sijLPQT9Z9C9p1RPZ0rGajfIpoJ2YnWHTJQjY5josqGqpCrW5XOhXX9urrp6Aq13/yD6L7XWGV0lIoGSOytlYJe2HWOv3jpVPQZciZpaES0Ez/w7Lc0dC6nsokOUTyK5YH9N1Apd2oZqDTvrJfMwEC1XBPteGof0ib6Uo2mXBO1AbiBEv5uokHEK7mJyk/MWAlv4hlNosldrrlhGlontZs4eTKVe8mP+8ETWkz04CDjT2pQS+E1z7dDvRpFMsFNtKwt+CDV25QQJddd+FJuM0xF+0RPemZUfb0sMsw9DyB3bxmodP7ws+TUdeXUldnePfN4GWgidvdrc7C52l9q5KNzD3LNHcHQkwt2IxsdYCy9uUHaC6JY5PBok4Guq5S6J36B3LXM4aiTjl5QLpvk0bnm2Zb9NiadSrWRnXomiFWyyu2PiQb9cTdbrt50xRMDzT4T7JK76NYgH9Vyk2eCEGVyloz++ggTiNQeYfwLHGFglqALHGGkWbTKYPKPMJ2R19xlU/lnAijJj1h8dIqEPMIUiYaQW7TThV0MDS6tYSHwH9s5q76U0hjsAAAAAElFTkSuQmCC");

  /**
   * Decoding time and bitmap memory are spent even if a caller never uses this field, because
   * initialization covers every field at once.
   */
  public static BitmapDrawable embeddedIconF = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAADcAAAA4AQMAAABjQ/LQAAAABlBMVEUAAAD///+l2Z/dAAAAAXRSTlMAQObYZgAAAH1JREFUGNN9xbENwyAQBVAQBSVtqrBJWCtVYJLMwiQRIxClCAW6s+z/3VD4Nc+ckmrfz1zXDWjhlTf87/g38HfiLjzzVHCsODTsO3YD24mN8Bd/8Bs3F6/ulz/55MKV54JTxbHh0LEf2E1suRGeeXrj+MFBsOeO2+Oguj7PN2bbUhKah+sHAAAAAElFTkSuQmCC");

  public static BitmapDrawable embeddedIconG = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAAEIAAABCAQMAAADZmpKrAAAABlBMVEUAAAD///+l2Z/dAAAAAXRSTlMAQObYZgAAAJdJREFUKM+NzrENAyEQRFEQASElXCemNOjALdGBW6ADExIgxrbkv4lP1v1g9ZKVxr1L9XOvqyM/UJimhfw2CTlVVBrKHR0DpYniQmEjL+R0R+WB8hMdQskUTcHkv5J0Koe2abq/RUntu+FX+UyD3zxNy7RNQjdVVBrKHR0DpYniQmEjL+RUUWkod3QMlCaKpmDyJjcQXdALdtVtMuJLFhYAAAAASUVORK5CYII=");

  /**
   * The last initializer to run, so the class is usable only after this decode finishes. The JVM
   * holds other threads that touch the class until initialization completes. The thread that first
   * touches it pays the cost of all eight decodes.
   */
  public static BitmapDrawable embeddedIconH = decodeBase64Drawable(
      "iVBORw0KGgoAAAANSUhEUgAAACYAAAAmCAMAAACf4xmcAAAAaVBMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD9/f0AAAAAAAAICAiBgYH19fXp6enExMSmpqYAAAD6+vrw8PCMjIxfX1/k5OQAAAD39/fw8PDl5eXl5eVTU1P///+1Xx9LAAAAInRSTlMABAkUDh0pLhpIODAj+z49SXzx37SXRPjphGvZQPPq29pmuojy2AAAAURJREFUOMuN1NmOhCAQBdABoQBRFrdWe+f/P3LAaccokua+mJgTQKmqn2PQkt2rmGCMiY9/bDQ2pCg4p5TzoiDnckG0AmBSMoCKLjBSAQEr1SB8BlUyCBAdNyx4JbWw3aup6+bVWaFlxYv9xl5RKE0/uv+MvSmBerdXTL9bt0v71iy4nbrZuzvkbm+b84pw0FPtotSTBk4wWheryvniTnKZy2pdDhMqTetO0xpJCf4sBrp3ifQa/pZDhDIxptgoGCWBhZNZl4wNp1sYqC7NOgWBIcxhuKbZdQDuD4cIZ6JJs0YwTgKjUtRpVgtJc1nuppmfkPdDMn/v98sy4bIyrz6vkDLLcitydV7k6lPkW8tMl2it6Ra3lpqPDTirTS1sbefHhh5rO6N4OBjbPcNweHbWRMMhuNSoQZmDK38M5g/VWIZE5heDNFx049Qy6QAAAABJRU5ErkJggg==");

  /**
   * Static, so the field initializers above can call it even though it is declared after them. Its
   * result depends only on the string it is given.
   */
  private static BitmapDrawable decodeBase64Drawable(String base64) {
    // Base64.DEFAULT expects the standard alphabet with padding and skips line terminators. Input
    // with incorrect padding throws IllegalArgumentException, which leaves this method and the
    // static initializer unhandled.
    byte[] bitmapData = Base64.decode(base64, Base64.DEFAULT);
    // Decodes the whole array, from offset 0 for its full length, as a compressed image. If the
    // bytes are not an image format BitmapFactory understands, it returns null instead of
    // throwing.
    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0,
        bitmapData.length);
    // Each call creates a new Bitmap and a new BitmapDrawable, so every field owns its own pair.
    // Because the field keeps the drawable, the bitmap stays in memory for as long as the class is
    // loaded.
    return new BitmapDrawable(bitmap);
  }
}
