#!/usr/bin/env python3
"""Writes every resource the game loads, in its plainest working form, to src/main/resources.

Run from anywhere: python3 tools/make_resources.py
Layouts follow the loaders (Sprite, TileMap, Stage/MapZone.loadFromStream, WifeScene, ScriptRunner,
ActorLoader, ItemDatabase, QuestManager). The .bsprite files are little-endian, all other binaries
big-endian (DataInputStream). Images are one plain colour each; only their sizes matter.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def be(fmt, *v):  # big-endian pack
    return struct.pack('>' + fmt, *v)


def utf(s):  # DataOutputStream.writeUTF (ASCII text only)
    b = s.encode('ascii')
    return be('H', len(b)) + b


# ---------------------------------------------------------------- images
def png(name, w, h, rgb):
    def chunk(t, d):
        return be('I', len(d)) + t + d + be('I', zlib.crc32(t + d))
    row = b'\0' + bytes(rgb) * w
    put(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', be('IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


GREY, GOLD, RED, DARK = (128, 128, 128), (200, 160, 40), (170, 30, 30), (40, 40, 60)
for name, w, h, c in [
        ('Logo_cmcc', 120, 60, (0, 120, 200)), ('Logo_kong', 120, 60, (0, 160, 80)), ('Logo', 160, 80, RED),
        ('ProgressBar', 40, 120, GOLD),            # two 20-px halves: full | empty
        ('Combo', 50, 16, GOLD),
        ('Number0', 110, 14, GOLD), ('Number1', 110, 14, GREY),  # 11 glyphs "0123456789-"
        ('font_6', 66, 9, (255, 255, 255)),        # 11 glyphs
        ('Banner0', 90, 10, RED),                  # 9 tiles
        ('Banner1', 48, 10, GOLD),
        ('Banner2', 80, 10, RED),                  # 8 tiles
        ('logo_a', 224, 100, GOLD), ('logo_b', 182, 30, GOLD),
        ('splash', 240, 355, DARK),
        ('SysMenu', 150, 126, GOLD),               # rows 0-119: six 20-px labels; (0,120,9,6) arrow
        ('MainMenu_02', 50, 45, (220, 180, 140)),
        ('MapMenu_Background', 214, 146, (90, 140, 70)),
        ('Bisha', 100, 120, RED),                  # height divisible by 4
        ('background1', 240, 64, (120, 170, 230)), ('background2', 240, 64, (90, 90, 140)),
        ('background3', 240, 64, (60, 110, 60)), ('background4', 240, 64, (150, 120, 90))]:
    png(name + '.png', w, h, c)
for i in range(8):                                 # 0 hero, 1-4 companions, 5-7 other faces
    png('Portrait%d.png' % i, 100, 100, (60 + 25 * i, 80, 160 - 10 * i))
for i, c in enumerate([(150, 150, 150), (130, 110, 90), (110, 90, 70), (70, 120, 60), (120, 120, 110)]):
    png('Mapimage%d.png' % i, 16, 16, c)           # one 16x16 tile per tileset


# ---------------------------------------------------------------- .bsprite (Sprite.load)
def le(fmt, *v):
    return struct.pack('<' + fmt, *v)


def bsprite(name, images, modules, frames, anims, persistent=False):
    """images: sheet ids; modules: (x, y, w, h) on sheet 0;
    frames: (parts [(module, dx, dy)], rects [(x, y, w, h)], bbox (x, y, w, h));
    anims: lists of frame indices, one AFR (duration 1) each.
    persistent sheets are /img<id>.png (never dropped), others /Spriteimage<id>.png."""
    d = bytes([len(images) | (0x80 if persistent else 0)]) + bytes(images)
    d += le('h', len(modules)) + b''.join(le('BhhBB', 0, *m) for m in modules)
    d += le('h', sum(len(f[0]) for f in frames)) + b''.join(
        le('BbbB', m, dx, dy, 0) for f in frames for m, dx, dy in f[0])
    d += le('h', sum(len(f[1]) for f in frames)) + b''.join(le('bbBB', *r) for f in frames for r in f[1])
    d += le('h', len(frames))
    first = 0
    for parts, rects, _ in frames:
        d += le('hhB', len(parts), first, len(rects))
        first += len(parts)
    d += b''.join(le('bbBB', *f[2]) for f in frames)
    afrs = [i for a in anims for i in a]
    d += le('h', len(afrs)) + b''.join(le('hBhhB', i, 1, 0, 0, 0) for i in afrs)
    d += le('h', len(anims))
    start = 0
    for a in anims:  # Animator reads (frame count, first AFR)
        d += le('hh', len(a), start)
        start += len(a)
    put(name + '.bsprite', d)


# Animation table shared by every character (hero, monsters, bosses, companions): index = state.
# Frame 0 idle (body box), 1 attack (body + blade box), 2 projectile, 3 lying.
# Lengths stay within each move class's stepFlags: 8 <= 9, 9 <= 11, 10 <= 20, 16 <= 18, 30 in 44..50;
# 13 >= 15 (SpawnDanger loops at 7, SpawnRandomAction fires at 14), 15 >= 9 (missile at 8), 29 >= 5.
def atk(n, lead=2, tail=1):
    return [0] * lead + [1] * (n - lead - tail) + [0] * tail


ANIMS = [[0, 0]] * 71
ANIMS[5], ANIMS[6] = [3, 3], [3, 3, 3]
for state, frames in {8: atk(9), 9: atk(11), 10: atk(16), 11: atk(6), 12: [0] * 4, 13: [0] * 16,
                      14: atk(6), 15: atk(10), 16: atk(14, 8), 27: [0] * 6, 28: atk(6, 1),
                      29: atk(10, 5), 30: atk(46, 4, 2)}.items():
    ANIMS[state] = frames
for projectile in (48, 49, 56, 70):   # spriteSheets[0] animations flown by missiles
    ANIMS[projectile] = [2] * 4


def character(name, sheet, w, h, persistent=False, anims=ANIMS, colour=None, weapon=False):
    """Art faces left; the blade sticks out to the left of the body (x < 0).
    A weapon overlay draws only the blade (held at the hand, or swung), over the body sprite's boxes."""
    blade = 28
    s = max(w, h, blade)
    modules = [(0, 0, w, h), (0, 0, blade, 8), (0, 0, 8, 8), (0, 0, h, w // 2)]
    body = (-w // 2 + 2, -h, w - 4, h)
    held, swung = (1, -w // 2 - 6, -h * 2 // 3), (1, -w // 2 - blade, -h * 2 // 3)
    frames = [([held] if weapon else [(0, -w // 2, -h)], [body], (-w // 2, -h, w, h)),
              ([swung] if weapon else [(0, -w // 2, -h), swung],
               [body, (-w // 2 - blade, -h * 3 // 4, blade + w // 2, h // 2)], (-w // 2 - blade, -h, w + blade, h)),
              ([(2, -4, -h // 2 - 4)], [(-6, -h // 2 - 6, 12, 12)] * 2, (-4, -h // 2 - 4, 8, 8)),
              ([(3, -h // 2, -w // 2)], [(-h // 2, -w // 2, h, w // 2)], (-h // 2, -w // 2, h, w // 2))]
    bsprite(name, [sheet], modules, frames, anims, persistent)
    png(('img%d.png' if persistent else 'Spriteimage%d.png') % sheet, s, s, colour or COLOURS[sheet % len(COLOURS)])


COLOURS = [(200, 60, 60), (60, 160, 60), (60, 90, 200), (200, 160, 40), (150, 60, 170), (40, 160, 160),
           (220, 120, 40), (120, 120, 120), (230, 230, 230), (90, 60, 30)]
# The hero: body and weapon overlay, driven together (same frame counts); kept for the whole game.
# His combo's second blow (state 9: OpeningStage, CaveStage, ForestStage) runs up to CaveStage's 34 frames.
HERO = ANIMS[:9] + [atk(34)] + ANIMS[10:]
character('spritechar', 0, 32, 48, True, HERO, colour=(60, 200, 255))
# The weapon overlay's image is the weapon in hand (Equipment.getImageId): img4..img15 by type and grade.
character('weapon1', 4, 32, 48, True, HERO, colour=(210, 210, 220), weapon=True)
for slot in range(5, 16):
    png('img%d.png' % slot, 48, 48, [(210, 210, 220), (90, 220, 90), (90, 140, 250), (190, 90, 230)][slot % 4])
# Intro cast (also the bosses): Sprite5..9 need >= 45/52/10/42/46 animations; 71 are given.
for n in range(5, 10):
    character('Sprite%d' % n, n, 40, 60)
# Soldiers and monsters, companions, props.
SPRITES = {0: (32, 48), 10: (32, 48), 11: (32, 50), 12: (30, 46), 13: (28, 44), 14: (40, 52), 15: (36, 50),
           16: (30, 48), 17: (30, 46), 1: (28, 46), 2: (28, 46), 3: (24, 36), 4: (28, 46), 40: (16, 32), 41: (24, 24)}
for n, (w, h) in SPRITES.items():
    character('Sprite%d' % n, n, w, h, anims=[[0, 0]] if n >= 40 else ANIMS)
# Hit sparks (Character.effectAnimators, anims 0 and 1) and buff auras (0 invincible, 1 attack).
spark = [([(0, -8, -8)], [(-8, -8, 16, 16)], (-8, -8, 16, 16))]
bsprite('spriteeffect', [16], [(0, 0, 16, 16)], spark, [[0, 0, 0], [0, 0]], True)
png('img16.png', 16, 16, (255, 240, 120))
aura = [([(0, -16, -8)], [(-16, -8, 32, 8)], (-16, -8, 32, 8))]
bsprite('buff', [17], [(0, 0, 32, 8)], aura, [[0, 0], [0, 0]], True)
png('img17.png', 32, 8, (120, 200, 255))

# ui.bsprite: 68 modules on /ui.png, no frames. Default 16x16; the sizes the drawing code leans on:
UI = {2: (12, 12), 10: (6, 6), 15: (32, 32), 19: (22, 22), 31: (60, 40), 44: (240, 50), 48: (8, 20),
      51: (120, 40), 52: (20, 20), 59: (8, 8), 60: (8, 22), 61: (8, 22)}
x = y = rowh = 0
mods = []
for i in range(68):       # shelf-pack the modules into a 256-px-wide atlas
    w, h = UI.get(i, (16, 16))
    if x + w > 256:
        x, y, rowh = 0, y + rowh, 0
    mods.append((x, y, w, h))
    x, rowh = x + w, max(rowh, h)
bsprite('ui', [0], mods, [], [])
png('ui.png', 256, y + rowh, (90, 70, 50))

# ---------------------------------------------------------------- music: one-note SMF files
for n, note in [('splash', 60), ('Menu', 62), ('Wife', 64), ('Battle1', 65), ('Battle2', 67),
                ('Battle3', 69), ('Battle4', 71)]:
    track = bytes([0, 0x90, note, 64, 0x60, 0x80, note, 64, 0, 0xFF, 0x2F, 0])
    put(n + '.mid', b'MThd' + be('IHHH', 6, 0, 1, 96) + b'MTrk' + be('I', len(track)) + track)

# ---------------------------------------------------------------- Actorfile: (sprite, param, spriteFlag, type)
# type 0 prop, 1 boss (unique), 2 monster (respawns), 100 reinforcement, 200..203 companions.
# spriteFlag picks the monster's skill set (Actor.loadSkills): 0..7 spread, 10 = SpawnDanger's soldier.
DEFS = [(0, 0, 10, 100),                                            # 0 reinforcement soldier
        (10, 0, 0, 2), (11, 0, 1, 2), (12, 0, 2, 2), (13, 0, 3, 2),  # 1 bandit 2 guard 3 archer 4 messenger
        (14, 0, 4, 2), (15, 0, 5, 2), (16, 0, 6, 2), (17, 0, 7, 2),  # 5 brute 6 rider 7 sorcerer 8 assassin
        (6, 0, 5, 1), (9, 0, 5, 1), (7, 0, 6, 1), (8, 0, 6, 1),      # 9..15 bosses (none self-destructs:
                                                                     # its death ends the stage)
        (5, 0, 7, 1), (9, 0, 5, 1), (6, 0, 7, 1),
        (1, 0, 0, 200), (2, 0, 0, 201), (3, 0, 0, 202), (4, 0, 0, 203),  # 16..19 companions
        (40, 0, 0, 0), (41, 0, 0, 0)]                                 # 20 lantern, 21 crate
put('Actorfile', be('HB', len(DEFS), 0) + b''.join(be('hBBh', *d) for d in DEFS))

# ---------------------------------------------------------------- Monsterfile / Monstertext
# (id, name, level, special(boss), drops A, drops B) -- drops are (itemId, percent).
MONSTERS = [(1, 'Tho phi', 1, 0, [(7001, 5)], [(1026, 2)]), (2, 'Linh canh', 3, 0, [(7002, 5)], [(2026, 2)]),
            (3, 'Cung thu', 4, 0, [(7001, 5)], [(3026, 2)]), (4, 'Sai dich', 3, 0, [(6001, 100)], []),
            (5, 'Dao phu', 6, 0, [(6002, 40)], [(4026, 2)]), (6, 'Ky binh', 8, 0, [(7002, 8)], [(5026, 2)]),
            (7, 'Phu thuy', 10, 0, [(8018, 10)], []), (8, 'Thich khach', 12, 0, [(7001, 10)], [(1027, 2)]),
            (10033, 'Dan quan tiep vien', 5, 0, [], []),
            (21, 'Cao Nha Noi', 5, 1, [(2028, 50)], []), (22, 'Dong Sieu', 8, 1, [(3029, 50)], []),
            (23, 'Luc Khiem', 12, 1, [(4030, 50)], []), (24, 'Vuong Luan', 16, 1, [(5032, 50)], []),
            (25, 'Chuc Buu', 20, 1, [(1033, 50)], []), (26, 'Cao Liem', 25, 1, [(2034, 50)], []),
            (27, 'Cao Cau', 30, 1, [(3035, 50)], []),
            (91, 'Truong Nhuoc Trinh', 1, 0, [], []), (92, 'Tong Tu Mo', 1, 0, [], []),
            (93, 'Ya Pi', 1, 0, [], []), (94, 'Ly Su Su', 1, 0, [], [])]


def drops(t):
    return bytes([len(t)]) + b''.join(be('hh', *p) for p in t)


put('Monsterfile', be('h', len(MONSTERS)) + b''.join(
    be('hbB', i, lv, sp) + drops(a) + drops(b) for i, _, lv, sp, a, b in MONSTERS))
put('Monstertext', be('h', len(MONSTERS)) + b''.join(utf(m[1]) for m in MONSTERS))

# ---------------------------------------------------------------- Itemfile / Itemtext
# (id, category, grade, rarity, bonus bits, name); value = 40 * grade, 0 for quest items (the shop refuses them).
# Category 0 spear 1 knife 2 halberd 3 armour 4 accessory 5 quest item 6 gift 7 special.
ITEMS = [(1001, 0, 1, 0, 0, 'Thuong go'), (2001, 1, 1, 0, 0, 'Dao sat'), (3001, 2, 1, 0, 0, 'Kich go'),
         (4001, 3, 1, 0, 0, 'Ao vai'), (5001, 4, 1, 0, 0, 'Khoa an toan')]              # starting gear
SHOP = {0: [(1026, 'Tho Tieqiang'), (1027, 'Tiemao'), (1033, 'Bone Spear')],
        1: [(2026, 'Zhanma Dao'), (2028, 'Tinh che sat dao'), (2034, 'Siver Knife')],
        2: [(3026, 'Tieji'), (3029, 'Crescent kich'), (3035, 'Thien chua')],
        3: [(4026, 'Chain Mail'), (4030, 'Knight Armor'), (4036, 'Marshor Armor')],
        4: [(5026, 'Cau nguyen Beads'), (5032, 'Jade')]}
for cat, items in SHOP.items():
    ITEMS += [(i, cat, i % 100, 1 + (i % 100 > 30), 1 << cat, n) for i, n in items]
ITEMS += [(1037, 0, 37, 3, 9, 'Pha vo giao quan su'), (2037, 1, 37, 3, 9, 'Yan Yuedao'),      # cheat gear
          (3037, 2, 37, 3, 9, 'Fang Tianji'), (4037, 3, 37, 3, 18, 'Mang Full Metal Jacket'),
          (5037, 4, 37, 3, 3, 'Cham soc guong cua Heart'),
          (8018, 6, 10, 1, 0, 'Spar tinh che ha'), (8019, 6, 30, 2, 0, 'Spar tinh che trung'),  # refining spars
          (8020, 6, 50, 3, 0, 'Spar tinh che thuong'),
          (7001, 6, 5, 0, 0, 'Tram cai'), (7002, 6, 12, 1, 0, 'Khan lua'),                    # gifts
          (6001, 5, 1, 0, 0, 'Mat thu'), (6002, 5, 1, 0, 0, 'Thao duoc')]                     # quest items
put('Itemfile', be('h', len(ITEMS)) + b''.join(be('hBBhBh', i, c, g, 40 * g * (c != 5), r, b) for i, c, g, r, b, _ in ITEMS))
put('Itemtext', be('h', len(ITEMS)) + b''.join(utf(it[5]) for it in ITEMS))

# ---------------------------------------------------------------- Questfile / Questtext
# (id, stage, scene, companion (-1 story), mission, repeatable, required stage, required favour, type, target, count,
#  rewardItem, rewardCount, exp/favour, money, follow-up quest, name, objective, description)
# type 0 kill `count` of monster `target`; 1 collect `count` of item `target`; 2 reach scene `target` of `stage`.
QUESTS = [
    (100, 1, 0, -1, 1, 0, 0, 0, 0, 1, 3, 7001, 1, 50, 100, -1, 'Don dep duong pho',
     'Danh bai 3 Tho phi', 'Bon tho phi quay pha duong pho Tokyo.'),
    (101, 2, 0, -1, 1, 0, 0, 0, 0, 2, 3, 0, 0, 100, 200, 102, 'Pha vong vay',
     'Danh bai 3 Linh canh', 'Linh canh nha Cao chan loi vao hau vien.'),
    (102, 2, 1, -1, 1, 0, 0, 0, 2, 1, 1, 0, 0, 80, 100, -1, 'Vao hau vien',
     'Den hau vien', 'Tim Cao Nha Noi trong hau vien.'),
    (103, 3, 0, -1, 1, 0, 0, 0, 1, 6001, 1, 2026, 1, 150, 300, -1, 'Mat thu',
     'Thu 1 Mat thu', 'Sai dich mang thu cua Cao Cau. Hay doat lay.'),
    (110, 1, 0, 0, 0, 0, 0, 0, 0, 1, 5, 7002, 1, 200, 300, -1, 'Bao ve khu pho',
     'Danh bai 5 Tho phi', 'Nhuoc Trinh lo tho phi quay nhieu hang xom.'),
    (111, 4, 0, 1, 0, 0, 0, 0, 1, 6002, 2, 7001, 1, 200, 300, -1, 'Thao duoc quy',
     'Thu 2 Thao duoc', 'Tong Tu Mo can thao duoc de nau canh.'),
    (112, 4, 1, 2, 0, 0, 0, 0, 2, 1, 1, 0, 0, 200, 300, -1, 'Kham pha Luong Son',
     'Den chan nui Luong Son', 'Ya Pi muon biet duong len nui.'),
    (113, 2, 0, 3, 0, 1, 0, 0, 0, 2, 10, 8018, 1, 300, 500, -1, 'Canh gioi',
     'Danh bai 10 Linh canh', 'Su Su so linh canh nha Cao. (lam lai duoc)'),
]
put('Questfile', be('h', len(QUESTS)) + b''.join(
    be('hbbbBBbbBbhbhbhhh', *q[:8], 0, *q[8:16]) for q in QUESTS))
put('Questtext', be('h', len(QUESTS)) + b''.join(utf(a) + utf(b) + utf(c) for a, b, c in (q[16:] for q in QUESTS)))


# ---------------------------------------------------------------- maps: 1 layer, every cell tile 0 (walkable)
def tilemap(map_id, cols, rows, tileset, walls=()):
    tiles = bytearray(2 * rows * cols)
    for x, y in walls:                  # bit 0x20 of a tile's first byte blocks movement
        tiles[2 * (y * cols + x)] = 0x20
    put('Map%d.map' % map_id, be('bhhb', 1, rows, cols, tileset) + bytes(tiles))


# ---------------------------------------------------------------- scripts (ScriptRunner)
def i32(*v):
    return be('i' * len(v), *v)


def say(portrait, side, text):      # op 0: dialogue, portrait 0-7, side 0 left / 1 right
    return b'\0' + i32(portrait, side) + utf(text)


def place(actor, x, y):             # op 31 set position (actor 0 = player), op 32 face right
    return b'\x1f' + i32(actor, x, y) + b'\x20' + i32(actor, 1)


def walk(actor, x, y, step=4):      # op 1 / sub-op 3 / end 2: walk to (x, y), then wait
    return b'\x01\x03' + i32(actor, x, y, step) + b'\x02'


def quest(q):                       # op 50 accept quest
    return b'\x32' + i32(q)


FINISH = b'\x29'                    # op 41 finish the stage


def script(name, triggers):
    bodies = list(triggers.items())
    head, pos = be('h', len(bodies)), 0
    for tid, body in bodies:
        head += be('hhh', tid, pos, pos + len(body))
        pos += len(body)
    put(name, head + b''.join(b for _, b in bodies))


# ---------------------------------------------------------------- stages
W, H = 40, 20                      # battle maps: 640 x 320 px
NO_EXIT = (0, 0, 0, -1)


def scene(map_id, actors, exits=None, tileset=1, walls=()):
    """actors: (tag, monsterId, actorDef, x, y); tag > 0 is the trigger fired when it dies.
    exits: {side: (neighbourScene, rangeStart, rangeEnd, depth, gateQuest)}, side 0 top 1 left 2 bottom 3 right."""
    tilemap(map_id, W, H, tileset, walls)
    exits = exits or {}
    d = be('bb', map_id, len(actors)) + b''.join(be('hhhhhb', *a, 0) for a in actors)
    d += b''.join(be('h', exits[s][0] if s in exits else -1) for s in range(4))
    return d + b''.join(be('hhhh', *(exits[s][1:] if s in exits else NO_EXIT)) for s in range(4))


def stage(n, scenes, areas):
    """areas: (sceneIndex, minY, maxY, minX, maxX, triggerId) in tiles, the FrameData stream order."""
    put('Stage%d.stage' % n, be('h', len(scenes)) + b''.join(scenes)
        + be('b', len(areas)) + b''.join(be('hhhhhh', *a) for a in areas))


WHOLE = (0, H, 0, W)               # trigger 1 covers all of scene 0: fires as the stage starts
START = place(0, 40, 240)


def mob(monster, d, xs, y=220, tag=0):
    return [(tag, monster, d, x, y + 20 * (k % 3)) for k, x in enumerate(xs)]


# Stage 1, streets of Tokyo (tutorial): two scenes joined by a right/left exit (going through it ends
# the first run); a trigger area at the far right of the second ends the stage;
# a wall stands above the hero's start (tiles 0-4 of rows 10-11).
stage(1, [scene(1, mob(1, 1, [260, 360, 460]) + [(0, 0, 20, 120, 150)], {3: (1, 6, H, 2, -1)},
                walls=[(x, y) for x in range(5) for y in (10, 11)]),
          scene(11, mob(1, 1, [300, 420]), {1: (0, 6, H, 2, -1)})],
      [(0,) + WHOLE + (1,), (1, 0, H, W - 3, W, 2)])
script('Script1', {1: START + say(0, 0, 'Lam Xung: Tho phi lai quay pha pho phuong!\\n4/6/2/8: di chuyen\\n'
                                       '5: tan cong, bam lien tuc de ra don lien hoan\\n1: dac ky  7: ky thuat\\n'
                                       '3: tuyet chieu  9: doi binh khi\\n0: xem ban do va nhiem vu\\n'
                                       'Phim mem trai: menu  Phim mem phai: nhan vat')
                   + quest(100),
                   2: say(0, 0, 'Pho phuong da yen. Ve phu thoi.') + FINISH})
script('Script1_1', {1: START + say(0, 0, 'Tho phi lai den. Don dep thoi!'),
                     2: FINISH})

# Stage 2, the Gao mansion: two scenes joined by a right/left exit; the exit is gated by quest 101
# (accepted by op 50), whose follow-up 102 is "reach scene 1"; a trigger area there opens a dialogue;
# the boss's death fires trigger 3, which ends the stage.
stage(2, [scene(2, mob(2, 2, [220, 300, 380]) + mob(3, 3, [500]), {3: (1, 6, H, 2, 101)}, 2),
          scene(12, mob(2, 2, [300, 380]) + [(3, 21, 9, 520, 240)], {1: (0, 6, H, 2, -1)}, 2)],
      [(0,) + WHOLE + (1,), (1, 0, H, 0, 8, 2)])
script('Script2', {1: START + say(0, 0, 'Cao Nha Noi dam ve vo ta. Phai vao hau vien!')
                   + say(1, 1, 'Tuong cong, canh cua co linh canh canh giu.') + quest(101),
                   2: say(7, 1, 'Cao Nha Noi: Lam Xung? Nguoi dau, bat lay han!'),
                   3: say(0, 0, 'Ke tieu nhan da nga. Ve thoi.') + FINISH})

# Stage 3, Wild Boar Forest: collect quest 103 (the messengers drop the letter); boss ends it.
stage(3, [scene(3, mob(4, 4, [240, 420]) + mob(1, 1, [320, 360]) + [(2, 22, 10, 580, 240), (0, 0, 21, 150, 140)],
                tileset=3)],
      [(0,) + WHOLE + (1,)])
script('Script3', {1: START + say(0, 0, 'Rung Da Tru... co sai dich mang mat thu.') + quest(103),
                   2: say(0, 0, 'Dong Sieu da nga.') + FINISH})

# Stage 4, Liangshan: scene 0 leads down into scene 1; a trigger area walks the hero (op 1).
stage(4, [scene(4, mob(5, 5, [260, 380]) + mob(6, 6, [480]), {2: (1, 10, 30, 2, -1)}, 4),
          scene(14, mob(6, 6, [260, 340]) + [(2, 23, 11, 520, 200)], {0: (0, 10, 30, 2, -1)}, 4)],
      [(0,) + WHOLE + (1,), (0, 0, H, 16, 20, 3)])
script('Script4', {1: START + say(0, 0, 'Luong Son... duong xuong nui o phia duoi.'),
                   2: say(0, 0, 'Luc Khiem! Ta se bao thu!') + FINISH,
                   3: walk(0, 360, 260) + say(0, 0, 'Co duong di xuong phia duoi.')})


# Stages 5 to 8: one or two scenes, a boss whose death (trigger 2) ends the stage.
def boss_stage(n, tileset, mobs, boss, text, two=False):
    first = scene(n, mobs + ([] if two else [boss]), {3: (1, 6, H, 2, -1)} if two else None, tileset)
    scenes = [first] + ([scene(10 + n, mob(8, 8, [300]) + [boss], {1: (0, 6, H, 2, -1)}, tileset)] if two else [])
    stage(n, scenes, [(0,) + WHOLE + (1,)])
    script('Script%d' % n, {1: START + say(0, 0, text), 2: say(0, 0, 'Thang roi!') + FINISH})


boss_stage(5, 4, mob(5, 5, [260, 340]) + mob(7, 7, [440]), (2, 24, 12, 560, 240), 'Vuong Luan, ra day!')
boss_stage(6, 1, mob(6, 6, [260, 340]) + mob(3, 3, [420]), (2, 25, 13, 560, 240), 'Chuc gia trang... pha cong!')
boss_stage(7, 3, mob(7, 7, [260, 340]) + mob(8, 8, [420]), (2, 26, 14, 560, 240), 'Cao Liem dung yeu thuat.')
boss_stage(8, 2, mob(2, 2, [260, 340, 420]) + mob(8, 8, [480]), (2, 27, 15, 520, 240),
           'Hoang cung. Cao Cau o phia trong.', two=True)

# Stage 0, home: WifeScene's short layout (s16, mapId, actors, 4 x s16, object count); four companions.
tilemap(0, 15, 17, 0)
put('Stage0.stage', be('hbb', 1, 0, 4) + b''.join(be('hhhhhb', 0, 91 + k, 16 + k, x, y, 0) for k, (x, y) in
                                                 enumerate([(60, 150), (180, 150), (60, 240), (180, 240)]))
    + be('hhhhb', -1, -1, -1, -1, 0))
print('resources written to', os.path.normpath(OUT))
