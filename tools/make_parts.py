#!/usr/bin/env python3
"""Makes the placeholder layer images in src/main/assets/parts.

Each file is a 256x256 PNG holding one solid shape in its own colour on a transparent ground
(layer 1, the background, fills the square), encrypted as AvatarImageUtils.decryptAndDecodeBitmap
reads it: AES with the key string "YOUR_16_BYTE_KEY", ECB mode, PKCS#5 padding (Java's "AES").
"<layer>.0.png" is a layer's preview, "<layer>.<n>.png" its parts, and "<a>.<n>_<b>.<m>.png" a
part of layer a that also puts part "<b>.<m>.png" into layer b. Layer 3 (hair at the back) has no
preview, so it has no tab: only the linked hair parts of layer 10 fill it. Layer 6 has twelve
parts, so two are locked; layer 13 is the tinted one (AppConstants.ids).

Run from the repository root: python3 tools/make_parts.py  (needs the openssl command)
"""
import os
import struct
import subprocess
import zlib

SIZE = 256
KEY = b"YOUR_16_BYTE_KEY"
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "parts")


def ellipse(x0, y0, x1, y1):
    cx, cy, rx, ry = (x0 + x1) / 2, (y0 + y1) / 2, (x1 - x0) / 2, (y1 - y0) / 2
    return (x0, y0, x1, y1), lambda x, y: ((x - cx) / rx) ** 2 + ((y - cy) / ry) ** 2 <= 1


def rect(x0, y0, x1, y1):
    return (x0, y0, x1, y1), lambda x, y: x0 <= x <= x1 and y0 <= y <= y1


def polygon(*pts):
    def inside(x, y):
        hit = False
        for (ax, ay), (bx, by) in zip(pts, pts[1:] + pts[:1]):
            if (ay > y) != (by > y) and x < ax + (y - ay) * (bx - ax) / (by - ay):
                hit = not hit
        return hit
    xs, ys = [p[0] for p in pts], [p[1] for p in pts]
    return (min(xs), min(ys), max(xs), max(ys)), inside


def star(cx, cy, r, n=5):
    import math
    pts = []
    for i in range(2 * n):
        rr = r if i % 2 == 0 else r * 0.45
        a = math.pi * i / n - math.pi / 2
        pts.append((cx + rr * math.cos(a), cy + rr * math.sin(a)))
    return polygon(*pts)


# layer: (shape, preview colour or None for no preview, [part suffixes and colours]); a part
# suffix may carry "_<b>.<m>".
LAYERS = {
    1: (rect(0, 0, 255, 255), "#64B5F6", [("1", "#BBDEFB"), ("2", "#C8E6C9"), ("3", "#FFE0B2")]),
    2: (ellipse(40, 176, 216, 336), "#1565C0", [("1", "#1976D2"), ("2", "#D32F2F"), ("3", "#388E3C")]),
    3: (ellipse(60, 44, 196, 176), None, [("1", "#3E2723"), ("2", "#F9A825")]),
    4: (ellipse(72, 68, 184, 180), "#FFAB91", [("1", "#FFCCBC"), ("2", "#D7A27A"), ("3", "#8D5524")]),
    5: (ellipse(92, 138, 164, 188), "#6D4C41", [("1", "#795548"), ("2", "#9E9E9E")]),
    6: (ellipse(108, 150, 148, 166), "#C2185B", [(str(i + 1), c) for i, c in enumerate([
        "#C62828", "#AD1457", "#6A1B9A", "#283593", "#0277BD", "#00695C",
        "#558B2F", "#F9A825", "#EF6C00", "#4E342E", "#37474F", "#000000"])]),
    7: (ellipse(94, 102, 162, 120), "#212121", [("1", "#212121"), ("2", "#1565C0")]),
    8: (polygon((128, 116), (117, 142), (139, 142)), "#F4511E", [("1", "#E64A19"), ("2", "#AD1457")]),
    9: (ellipse(86, 130, 102, 146), "#F06292", [("1", "#F48FB1"), ("2", "#BA68C8")]),
    10: (ellipse(70, 52, 186, 98), "#8E24AA", [("1_3.1", "#5D4037"), ("2_3.2", "#FFD54F"), ("3", "#E65100")]),
    11: (rect(86, 16, 170, 58), "#546E7A", [("1", "#263238"), ("2", "#6A1B9A")]),
    12: (rect(106, 178, 150, 190), "#FFB300", [("1", "#FFC107"), ("2", "#B0BEC5")]),
    13: (star(166, 220, 18), "#00897B", [("1", "#FFFFFF"), ("2", "#FFF59D")]),
    14: (star(34, 34, 22, 4), "#7CB342", [("1", "#FF6F00"), ("2", "#00BFA5")]),
}


def png(shape, colour, preview):
    (x0, y0, x1, y1), inside = shape
    r, g, b = (int(colour[i:i + 2], 16) for i in (1, 3, 5))
    if preview:
        # The preview shows the layer's shape enlarged to fill the square.
        scale = min(208 / (x1 - x0 + 1), 208 / (y1 - y0 + 1))
        ox, oy = 128 - (x0 + x1) / 2 * scale, 128 - (y0 + y1) / 2 * scale
        test = lambda x, y: inside((x - ox) / scale, (y - oy) / scale)
    else:
        test = inside
    rows = b"".join(b"\0" + b"".join(bytes((r, g, b, 255)) if test(x + .5, y + .5) else b"\0\0\0\0"
                                     for x in range(SIZE)) for y in range(SIZE))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", SIZE, SIZE, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def write(name, data):
    enc = subprocess.run(["openssl", "enc", "-aes-128-ecb", "-nosalt", "-K", KEY.hex()],
                         input=data, stdout=subprocess.PIPE, check=True).stdout
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(enc)


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for old in os.listdir(OUT):
        os.remove(os.path.join(OUT, old))
    for layer, (shape, preview, parts) in LAYERS.items():
        if preview:
            write("%d.0.png" % layer, png(shape, preview, True))
        for suffix, colour in parts:
            write("%d.%s.png" % (layer, suffix), png(shape, colour, False))
